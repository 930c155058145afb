/*
 * Maps each list item to a holder class, and that class's position in the Builder's entry list
 * becomes the RecyclerView view type. getItemViewType resolves the holder, asking the dispatchers
 * first and then the entries' item types. onCreateViewHolder uses the type as an index back into
 * the entries to inflate the layout and build the holder by reflection. onBindViewHolder passes
 * the live item to SugarHolder.bindData. Entries are fixed at build; dispatchers may be added
 * afterwards.
 */
package com.privalio.qingteng.view.sugaradapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.lang.reflect.ParameterizedType

/**
 * RecyclerView adapter over a list the caller owns. Each holder class added through the Builder
 * shows the items of the type it is declared with (SugarHolder<T>); when several holders share
 * one item type, a Dispatcher added for that type picks the holder per item. The list is read
 * live, so callers change it in place and call notifyDataSetChanged.
 */
class SugarAdapter private constructor(
    private val mList: List<*>,
    private val mEntries: List<Entry>
) : RecyclerView.Adapter<SugarHolder<*>>() {

    /**
     * One added holder: its class, the item type read from its SugarHolder type argument, the
     * layout from its MAPPER, and the optional creation callback.
     */
    private class Entry(
        val holderClass: Class<out SugarHolder<*>>,
        val dataClass: Class<*>,
        val layoutRes: Int,
        val callback: SugarHolder.OnCreatedCallback<*>?
    )

    /**
     * Chooses the holder class for one item of type T. The class returned must also have been
     * added to the Builder.
     */
    abstract class Dispatcher<T> {
        abstract fun dispatch(data: T): Class<out SugarHolder<*>>
    }

    /**
     * Insertion order is kept, so an item that is an instance of several dispatcher types goes to
     * the one added first; re-adding a type replaces its dispatcher but keeps its place.
     */
    private val mDispatchers = LinkedHashMap<Class<*>, Dispatcher<*>>()

    fun <T> addDispatcher(dataClass: Class<T>, dispatcher: Dispatcher<T>): SugarAdapter {
        mDispatchers[dataClass] = dispatcher
        return this
    }

    override fun getItemCount(): Int = mList.size

    override fun getItemViewType(position: Int): Int {
        val data = mList[position]
            ?: throw IllegalStateException("SugarAdapter: null item at position $position")
        val holderClass = holderClassFor(data)
        // The view type is the entry's index: holders added A then B give types 0 and 1.
        val index = mEntries.indexOfFirst { it.holderClass == holderClass }
        if (index < 0) {
            throw IllegalStateException("SugarAdapter: ${holderClass.name} was not added to the Builder")
        }
        return index
    }

    @Suppress("UNCHECKED_CAST")
    private fun holderClassFor(data: Any): Class<*> {
        for ((dataClass, dispatcher) in mDispatchers) {
            if (dataClass.isInstance(data)) {
                return (dispatcher as Dispatcher<Any>).dispatch(data)
            }
        }
        // An exact class match beats a subtype match, so an item whose class has its own holder
        // uses it even if a holder for a supertype was added earlier.
        val entry = mEntries.firstOrNull { it.dataClass == data.javaClass }
            ?: mEntries.firstOrNull { it.dataClass.isInstance(data) }
            ?: throw IllegalStateException("SugarAdapter: no holder added for ${data.javaClass.name}")
        return entry.holderClass
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SugarHolder<*> {
        val entry = mEntries[viewType]
        val view = LayoutInflater.from(parent.context).inflate(entry.layoutRes, parent, false)
        // Needs a public constructor taking exactly one View; without one, getConstructor throws
        // NoSuchMethodException here.
        val holder = entry.holderClass.getConstructor(View::class.java).newInstance(view)
        (entry.callback as SugarHolder.OnCreatedCallback<SugarHolder<*>>?)?.onCreated(holder)
        return holder
    }

    override fun onBindViewHolder(holder: SugarHolder<*>, position: Int) {
        onBindViewHolder(holder, position, mutableListOf())
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: SugarHolder<*>, position: Int, payloads: MutableList<Any>) {
        (holder as SugarHolder<Any?>).bindData(mList[position], payloads)
    }

    class Builder private constructor(private val mList: List<*>) {

        private val mEntries = mutableListOf<Entry>()

        fun <H : SugarHolder<*>> add(holderClass: Class<H>): Builder {
            addEntry(holderClass, null)
            return this
        }

        fun <H : SugarHolder<*>> add(holderClass: Class<H>, callback: SugarHolder.OnCreatedCallback<H>): Builder {
            addEntry(holderClass, callback)
            return this
        }

        private fun addEntry(holderClass: Class<out SugarHolder<*>>, callback: SugarHolder.OnCreatedCallback<*>?) {
            // Re-adding a holder class drops its earlier entry and appends it, which shifts the
            // view types of the entries after it.
            mEntries.removeAll { it.holderClass == holderClass }
            mEntries.add(Entry(holderClass, dataClassOf(holderClass), layoutOf(holderClass), callback))
        }

        fun build(): SugarAdapter = SugarAdapter(mList, mEntries.toList())

        companion object {
            @JvmStatic
            fun with(list: List<*>): Builder = Builder(list)

            /**
             * The layout comes from the holder's static MAPPER field.
             */
            private fun layoutOf(holderClass: Class<*>): Int {
                // getField sees only public fields, and null works as the receiver because MAPPER
                // is static; a missing field throws when the holder is added.
                val mapper = holderClass.getField("MAPPER").get(null) as SugarHolder.Mapper
                return mapper.itemViewLayout
            }

            /**
             * The item type is the type argument the holder gives SugarHolder.
             */
            private fun dataClassOf(holderClass: Class<*>): Class<*> {
                var cls: Class<*>? = holderClass
                while (cls != null && cls != SugarHolder::class.java) {
                    val superType = cls.genericSuperclass
                    if (superType is ParameterizedType && superType.rawType == SugarHolder::class.java) {
                        // SugarHolder<List<String>> gives List; a type variable gives Any, which
                        // matches every item in the instance check.
                        return when (val arg = superType.actualTypeArguments[0]) {
                            is Class<*> -> arg
                            is ParameterizedType -> arg.rawType as Class<*>
                            else -> Any::class.java
                        }
                    }
                    cls = cls.superclass
                }
                return Any::class.java
            }
        }
    }
}
