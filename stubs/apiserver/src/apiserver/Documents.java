/*
 * Part of the stand-in for the app's backend (see ApiServer): the document work. Reads the text,
 * title and author out of uploaded .txt, .docx and .doc files (a .docx is a zip holding
 * word/document.xml and docProps/core.xml; a .doc is a compound file whose WordDocument stream
 * holds the text pieces listed in the table stream), counts words, splits sentences, writes the report PDF
 * by hand (one Type0 font with the predefined Chinese CMap, so no font is embedded), reads the text
 * back out of such a PDF for the HTML converter, and builds zips, HTML pages and plain PNG images.
 */
package apiserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

final class Documents {
    private Documents() {
    }

    /** What an uploaded file holds. */
    static final class Paper {
        final String text, title, author;

        Paper(String text, String title, String author) {
            this.text = text;
            this.title = title;
            this.author = author;
        }
    }

    // ---------------------------------------------------------------- reading uploads

    /** Reads a .txt, .docx or .doc upload; other kinds throw IllegalArgumentException. */
    static Paper read(String fileName, byte[] data) throws IOException {
        String name = fileName == null ? "" : fileName;
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        boolean zip = data.length > 3 && data[0] == 'P' && data[1] == 'K';
        String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        base = base.substring(Math.max(base.lastIndexOf('/'), base.lastIndexOf('\\')) + 1);
        String text, metaTitle = "", metaAuthor = "";
        if (ext.equals("docx") || (ext.isEmpty() && zip)) {
            Map<String, String> parts = unzip(data, "word/document.xml", "docProps/core.xml");
            String doc = parts.get("word/document.xml");
            if (doc == null) throw new IllegalArgumentException("not a .docx file");
            text = docxText(doc);
            String core = parts.getOrDefault("docProps/core.xml", "");
            metaTitle = xmlElement(core, "dc:title");
            metaAuthor = xmlElement(core, "dc:creator");
        } else if (ext.equals("doc") || (ext.isEmpty() && u32(data, 0) == 0xE011CFD0L)) {
            text = docText(data);
        } else if (ext.equals("txt") || ext.equals("text") || ext.isEmpty()) {
            text = decodeText(data);
        } else {
            throw new IllegalArgumentException("unsupported file type ." + ext);
        }
        text = text.replace("\r\n", "\n").replace('\r', '\n');
        String title = metaTitle, author = "";
        String[] lines = text.split("\n");
        for (int k = 0, seen = 0; k < lines.length && seen < 20; k++) {
            String line = lines[k].strip();
            if (line.isEmpty()) continue;
            seen++;
            Matcher m = Pattern.compile("^(?:作者|姓名|Author|By)\\s*[:：]\\s*(.+)$", Pattern.CASE_INSENSITIVE).matcher(line);
            if (m.matches() && author.isEmpty()) author = m.group(1).strip();
            else if (title.isEmpty()) title = line.replaceFirst("^(?:题目|标题|Title)\\s*[:：]\\s*", "");
        }
        if (author.isEmpty()) author = metaAuthor;
        if (title.isEmpty()) title = base;
        return new Paper(text.strip(), cut(title, 100), cut(author, 15));
    }

    private static String cut(String s, int max) {
        return s.length() > max ? s.substring(0, max) : s;
    }

    private static Map<String, String> unzip(byte[] data, String... names) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                for (String n : names) {
                    if (n.equals(e.getName())) out.put(n, new String(zin.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
        return out;
    }

    private static final Pattern DOCX_TOKEN =
            Pattern.compile("<w:t(?:\\s[^>]*)?>([^<]*)</w:t>|</w:p>|<w:tab/>|<w:br/>|<w:cr/>");

    /** Text runs in document order; a paragraph end or a break is a line end, a tab a tab. */
    private static String docxText(String xml) {
        StringBuilder b = new StringBuilder();
        Matcher m = DOCX_TOKEN.matcher(xml);
        while (m.find()) {
            if (m.group(1) != null) b.append(unescapeXml(m.group(1)));
            else b.append(m.group().equals("<w:tab/>") ? "\t" : "\n");
        }
        return b.toString();
    }

    private static String xmlElement(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + "(?:\\s[^>]*)?>([^<]*)</" + tag + ">").matcher(xml);
        return m.find() ? unescapeXml(m.group(1)).strip() : "";
    }

    private static String unescapeXml(String s) {
        if (s.indexOf('&') < 0) return s;
        Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#\\d+|lt|gt|amp|quot|apos);").matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) {
            String e = m.group(1);
            String r;
            switch (e) {
                case "lt": r = "<"; break;
                case "gt": r = ">"; break;
                case "amp": r = "&"; break;
                case "quot": r = "\""; break;
                case "apos": r = "'"; break;
                default:
                    r = new String(Character.toChars(e.startsWith("#x")
                            ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1))));
            }
            m.appendReplacement(b, Matcher.quoteReplacement(r));
        }
        m.appendTail(b);
        return b.toString();
    }

    // A .doc is an OLE2 compound file: sectors chained through a FAT, streams found by name in a
    // directory, small streams kept in a mini stream with its own FAT.

    private static long u32(byte[] b, int at) {
        return at < 0 || at + 4 > b.length ? -1 : ByteBuffer.wrap(b, at, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
    }

    /** The named streams of a compound file. */
    private static Map<String, byte[]> oleStreams(byte[] f) {
        if (u32(f, 0) != 0xE011CFD0L) throw new IllegalArgumentException("not a compound file");
        int sec = 1 << u16(f, 0x1E), mini = 1 << u16(f, 0x20);
        List<Long> fatSectors = new ArrayList<>();
        for (int k = 0; k < 109; k++) fatSectors.add(u32(f, 0x4C + 4 * k));
        for (long d = u32(f, 0x44), n = 0; d < 0xFFFFFFFAL && n < 10_000; n++) { // further DIFAT sectors
            int at = (int) ((d + 1) * sec);
            for (int k = 0; k < sec / 4 - 1; k++) fatSectors.add(u32(f, at + 4 * k));
            d = u32(f, at + sec - 4);
        }
        ByteArrayOutputStream fat = new ByteArrayOutputStream();
        for (long s : fatSectors) {
            if (s < 0xFFFFFFFAL && (s + 2) * sec <= f.length) fat.write(f, (int) ((s + 1) * sec), sec);
        }
        byte[] fatBytes = fat.toByteArray();
        byte[] dir = chain(f, fatBytes, u32(f, 0x30), sec, sec, Long.MAX_VALUE);
        byte[] miniFat = chain(f, fatBytes, u32(f, 0x3C), sec, sec, Long.MAX_VALUE);
        long cutoff = u32(f, 0x38);
        byte[] ministream = new byte[0];
        Map<String, byte[]> streams = new LinkedHashMap<>();
        for (int at = 0; at + 128 <= dir.length; at += 128) {
            int nameLen = u16(dir, at + 0x40), type = dir[at + 0x42];
            String name = new String(dir, at, Math.max(0, Math.min(64, nameLen) - 2), StandardCharsets.UTF_16LE);
            long start = u32(dir, at + 0x74), size = u32(dir, at + 0x78);
            if (type == 5) ministream = chain(f, fatBytes, start, sec, sec, size);
            else if (type == 2) streams.put(name, size < cutoff
                    ? chain(ministream, miniFat, start, mini, 0, size) : chain(f, fatBytes, start, sec, sec, size));
        }
        return streams;
    }

    /** The bytes of a sector chain; sector n starts at base + n * size (base skips the file header). */
    private static byte[] chain(byte[] f, byte[] fat, long s, int size, int base, long length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int n = 0; s < 0xFFFFFFFAL && out.size() < length && n < 1_000_000; n++) {
            long at = base + s * size;
            if (at + size > f.length) break;
            out.write(f, (int) at, size);
            s = u32(fat, (int) (4 * s));
        }
        byte[] b = out.toByteArray();
        return length < b.length ? Arrays.copyOf(b, (int) length) : b;
    }

    /**
     * The main text of a Word 97-2003 file: the FIB in the WordDocument stream gives the number of
     * main-text characters and where the piece table (in the 0Table or 1Table stream) is; each piece
     * is either 8-bit (cp1252) or UTF-16LE text in WordDocument. Field codes are left out.
     */
    private static String docText(byte[] data) {
        Map<String, byte[]> streams = oleStreams(data);
        byte[] word = streams.get("WordDocument");
        if (word == null || u16(word, 0) != 0xA5EC) throw new IllegalArgumentException("not a Word document");
        byte[] table = streams.get((u16(word, 0x0A) & 0x0200) != 0 ? "1Table" : "0Table");
        int lw = 34 + 2 * u16(word, 32), ccpText = (int) u32(word, lw + 2 + 12);
        int fcLcb = lw + 2 + 4 * u16(word, lw) + 2;
        int clx = (int) u32(word, fcLcb + 33 * 8);
        StringBuilder text = new StringBuilder();
        for (int at = clx; table != null && at >= 0 && at < table.length; ) {
            if (table[at] == 1) { // Prc: property modifiers, skipped
                at += 3 + (short) u16(table, at + 1);
            } else if (table[at] == 2) { // Pcdt: the piece table
                int lcb = (int) u32(table, at + 1), plc = at + 5, n = (lcb - 4) / 12;
                for (int k = 0; k < n && text.length() < ccpText; k++) {
                    int cp = (int) u32(table, plc + 4 * k), count = (int) u32(table, plc + 4 * k + 4) - cp;
                    long fc = u32(table, plc + 4 * (n + 1) + 8 * k + 2);
                    boolean compressed = (fc & 0x40000000L) != 0;
                    int off = (int) (compressed ? (fc & 0x3FFFFFFFL) / 2 : fc & 0x3FFFFFFFL);
                    int len = Math.max(0, Math.min(compressed ? count : 2 * count, word.length - off));
                    Charset cs = compressed ? Charset.forName("windows-1252") : StandardCharsets.UTF_16LE;
                    text.append(new String(word, off, len, cs));
                }
                break;
            } else {
                break;
            }
        }
        StringBuilder out = new StringBuilder();
        ArrayDeque<Boolean> fields = new ArrayDeque<>(); // open fields (0x13 code 0x14 result 0x15): in code?
        int inCode = 0;
        for (int k = 0; k < Math.min(ccpText, text.length()); k++) {
            char ch = text.charAt(k);
            if (ch == 0x13) {
                fields.push(true);
                inCode++;
            } else if (ch == 0x14 && !fields.isEmpty() && fields.peek()) {
                fields.pop();
                fields.push(false);
                inCode--;
            } else if (ch == 0x15 && !fields.isEmpty()) {
                if (fields.pop()) inCode--;
            } else if (inCode > 0 || ch == 0x14 || ch == 0x15) {
                continue;
            } else if (ch == '\r' || ch == 0x0B || ch == 0x0C) out.append('\n');
            else if (ch == 0x07 || ch == '\t') out.append('\t');
            else if (ch >= 0x20) out.append(ch);
        }
        return out.toString();
    }

    /** UTF-8 (with or without BOM), UTF-16 with a BOM, otherwise GB18030. */
    static String decodeText(byte[] data) {
        if (data.length >= 2 && (data[0] & 0xff) == 0xFE && (data[1] & 0xff) == 0xFF)
            return new String(data, 2, data.length - 2, StandardCharsets.UTF_16BE);
        if (data.length >= 2 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xFE)
            return new String(data, 2, data.length - 2, StandardCharsets.UTF_16LE);
        try {
            String s = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data)).toString();
            return s.startsWith("\uFEFF") ? s.substring(1) : s;
        } catch (CharacterCodingException e) {
            return new String(data, Charset.forName("GB18030"));
        }
    }

    /** Word count as Chinese editors count it: every character except whitespace. */
    static int wordCount(String text) {
        int n = 0;
        for (int k = 0; k < text.length(); k = text.offsetByCodePoints(k, 1)) {
            if (!Character.isWhitespace(text.codePointAt(k))) n++;
        }
        return n;
    }

    private static final Pattern SENTENCE_END = Pattern.compile("[。！？!?；;\\n]+|(?<=[\\p{L}\\d])\\.(?=\\s|$)");

    /** Sentences with their surrounding whitespace trimmed; empty pieces are dropped. */
    static List<String> sentences(String text) {
        List<String> out = new ArrayList<>();
        for (String s : SENTENCE_END.split(text)) {
            if (!s.isBlank()) out.add(s.strip());
        }
        return out;
    }

    /** Letters and digits only, lower case: the form in which sentences are compared. */
    static String normalize(String sentence) {
        StringBuilder b = new StringBuilder();
        sentence.codePoints().filter(Character::isLetterOrDigit).map(Character::toLowerCase).forEach(b::appendCodePoint);
        return b.toString();
    }

    // ---------------------------------------------------------------- PDF

    private static final int PAGE_W = 595, PAGE_H = 842, MARGIN = 56, BODY = 11, LEADING = 18, TITLE = 16;

    /**
     * A PDF of one heading and the given lines (long lines wrapped), on as many A4 pages as needed.
     * All text is in one font: STSong-Light with the UniGB-UCS2-H CMap, which every PDF reader
     * provides, so strings are written as UCS-2 hex.
     */
    static byte[] pdf(String heading, List<String> lines) {
        double maxEm = (PAGE_W - 2.0 * MARGIN) / BODY;
        List<String> wrapped = new ArrayList<>();
        for (String line : lines) wrapped.addAll(wrap(line, maxEm));
        int firstPage = (PAGE_H - 2 * MARGIN - 2 * LEADING) / LEADING, perPage = (PAGE_H - 2 * MARGIN) / LEADING;
        List<List<String>> pages = new ArrayList<>();
        int at = 0;
        do {
            int n = pages.isEmpty() ? firstPage : perPage;
            pages.add(wrapped.subList(at, Math.min(wrapped.size(), at + n)));
            at += n;
        } while (at < wrapped.size());

        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages.size(); p++) kids.append(7 + 2 * p).append(" 0 R ");
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H"
                + " /DescendantFonts [4 0 R] >>");
        objects.add("<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light"
                + " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >>"
                + " /FontDescriptor 5 0 R /DW 1000 /W [1 95 500 814 907 500] >>");
        objects.add("<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880]"
                + " /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>");
        objects.add("<< /Title <" + hex("\uFEFF" + heading) + "> /Producer (apiserver) >>");
        for (int p = 0; p < pages.size(); p++) {
            StringBuilder c = new StringBuilder();
            int y = PAGE_H - MARGIN;
            if (p == 0) {
                c.append("BT /F1 ").append(TITLE).append(" Tf ").append(MARGIN).append(' ').append(y - TITLE)
                        .append(" Td <").append(hex(heading)).append("> Tj ET\n");
                y -= 2 * LEADING;
            }
            c.append("BT /F1 ").append(BODY).append(" Tf ").append(LEADING).append(" TL ")
                    .append(MARGIN).append(' ').append(y - BODY).append(" Td\n");
            for (String line : pages.get(p)) c.append('<').append(hex(line)).append("> Tj T*\n");
            c.append("ET\n");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_W + " " + PAGE_H + "]"
                    + " /Resources << /Font << /F1 3 0 R >> >> /Contents " + (8 + 2 * p) + " 0 R >>");
            objects.add("<< /Length " + c.length() + " >>\nstream\n" + c + "endstream");
        }

        StringBuilder out = new StringBuilder("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        int[] offsets = new int[objects.size()];
        for (int k = 0; k < objects.size(); k++) {
            offsets[k] = out.length(); // one char = one byte, the file is written as ISO-8859-1
            out.append(k + 1).append(" 0 obj\n").append(objects.get(k)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) out.append(String.format("%010d 00000 n \n", off));
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R /Info 6 0 R >>\n")
                .append("startxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static List<String> wrap(String line, double maxEm) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        double em = 0;
        for (char ch : line.toCharArray()) {
            double w = ch < 0x80 ? 0.5 : 1;
            if (em + w > maxEm) {
                out.add(cur.toString());
                cur.setLength(0);
                em = 0;
            }
            cur.append(ch);
            em += w;
        }
        out.add(cur.toString());
        return out;
    }

    private static String hex(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) {
            b.append(String.format("%04X", Character.isSurrogate(ch) || ch < 0x20 ? (int) '?' : (int) ch));
        }
        return b.toString();
    }

    private static final Pattern STREAM = Pattern.compile("(?<!end)stream\\r?\\n");
    private static final Pattern SHOW_TEXT = Pattern.compile("<([0-9A-Fa-f\\s]*)>\\s*Tj|\\(((?:\\\\.|[^\\\\)])*)\\)\\s*Tj");

    /**
     * The text lines of a PDF whose pages show text line by line with Tj, hex strings being UCS-2
     * (as pdf() writes them) and literal strings Latin-1. Flate-compressed content streams are
     * inflated. Text in other encodings does not come out readable.
     */
    static List<String> pdfLines(byte[] pdf) throws IOException {
        String raw = new String(pdf, StandardCharsets.ISO_8859_1);
        List<String> lines = new ArrayList<>();
        Matcher sm = STREAM.matcher(raw);
        while (sm.find()) {
            int start = sm.end(), end = raw.indexOf("endstream", start);
            if (end < 0) break;
            String content = raw.substring(start, end);
            String dict = raw.substring(Math.max(0, raw.lastIndexOf(" obj", sm.start())), sm.start());
            if (dict.contains("/FlateDecode")) {
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(bytes), new Inflater())) {
                    content = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
                } catch (IOException e) {
                    continue;
                }
            }
            if (!content.contains("BT")) continue;
            Matcher m = SHOW_TEXT.matcher(content);
            while (m.find()) {
                if (m.group(1) != null) {
                    String h = m.group(1).replaceAll("\\s", "");
                    byte[] b = new byte[h.length() / 2];
                    for (int k = 0; k < b.length; k++) b[k] = (byte) Integer.parseInt(h.substring(2 * k, 2 * k + 2), 16);
                    lines.add(new String(b, StandardCharsets.UTF_16BE));
                } else {
                    lines.add(m.group(2).replaceAll("\\\\(.)", "$1"));
                }
            }
        }
        return lines;
    }

    // ---------------------------------------------------------------- zip, HTML, PNG

    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zout = new ZipOutputStream(bytes, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zout.putNextEntry(new ZipEntry(e.getKey()));
                zout.write(e.getValue());
                zout.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static String html(String title, List<String> paragraphs) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>")
                .append(escapeHtml(title)).append("</title><style>body{font-family:sans-serif;margin:16px;line-height:1.6}"
                        + "h1{font-size:20px}p{margin:6px 0}</style></head>\n<body><h1>")
                .append(escapeHtml(title)).append("</h1>\n");
        for (String p : paragraphs) b.append("<p>").append(escapeHtml(p)).append("</p>\n");
        return b.append("</body></html>\n").toString();
    }

    static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A w x h PNG in one colour with a lighter band across the lower third. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        int light = (rgb >> 1 & 0x7F7F7F) + 0x808080; // halfway to white
        for (int y = 0; y < h; y++) {
            raw.write(0);
            int c = y > h * 2 / 3 ? light : rgb;
            for (int x = 0; x < w; x++) {
                raw.write(c >> 16 & 0xff);
                raw.write(c >> 8 & 0xff);
                raw.write(c & 0xff);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(idat, new Deflater(9))) {
            raw.writeTo(d);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // width, height, 8 bits per sample, colour type 2 (RGB), deflate, no filter, no interlace
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
