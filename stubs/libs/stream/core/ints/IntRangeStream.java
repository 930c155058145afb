/*
 * Stand-in for an int-range stream library (stream.core.ints.IntRangeStream): range(from, to)
 * covers from (inclusive) up to to (exclusive), and forEach hands each value to the action in
 * rising order.
 */
package stream.core.ints;

import com.annimon.stream.function.IntConsumer;

public class IntRangeStream {

    private final int from;
    private final int to;

    private IntRangeStream(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public static IntRangeStream range(int from, int to) {
        return new IntRangeStream(from, to);
    }

    public void forEach(IntConsumer action) {
        for (int i = from; i < to; i++) {
            action.accept(i);
        }
    }
}
