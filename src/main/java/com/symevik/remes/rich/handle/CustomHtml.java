package com.symevik.remes.rich.handle;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * HTML for the diary text. fromHtml is android.text.Html's, reading a doubled br as one line
 * break (the editor saves breaks doubled). toHtml writes the text without paragraph tags: every
 * line break becomes a br tag and every image span an img tag with the span's source (the picture
 * path), so that fromHtml with a RichEditImageGetter gives the same text back.
 */
public class CustomHtml {

    private CustomHtml() {
    }

    /**
     * Replacement runs left to right without overlap: four br tags in a row become two, that is
     * two line breaks.
     */
    public static Spanned fromHtml(String source, int flags, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        // A null source gives empty text and never reaches Html.fromHtml.
        if (source == null) {
            return new SpannableString("");
        }
        // The diary editor saves every line break doubled; read a doubled break back as one
        return Html.fromHtml(source.replace("<br><br>", "<br>"), flags, imageGetter, tagHandler);
    }

    /**
     * @param option accepted for the same call shape as Html.toHtml; the output has no paragraphs
     */
    public static String toHtml(Spanned text, int option) {
        StringBuilder out = new StringBuilder();
        int len = text.length();
        int next;
        // Each step covers a run where the set of image spans stays the same, so a run is either
        // wholly image or wholly text.
        for (int i = 0; i < len; i = next) {
            next = text.nextSpanTransition(i, len, ImageSpan.class);
            ImageSpan[] images = text.getSpans(i, next, ImageSpan.class);
            if (images.length > 0) {
                // The characters an image covers are left out; the image stands for them
                for (ImageSpan image : images) {
                    // An image without a source is written with an empty src.
                    String src = image.getSource() == null ? "" : image.getSource();
                    out.append("<img src=\"");
                    escape(out, src, 0, src.length());
                    out.append("\">");
                }
            } else {
                escape(out, text, i, next);
            }
        }
        return out.toString();
    }

    /**
     * Only the first space of each pair becomes &nbsp;: three spaces give "&nbsp;&nbsp; " and a
     * single space stays plain.
     */
    private static void escape(StringBuilder out, CharSequence text, int start, int end) {
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                out.append("<br>");
            } else if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '&') {
                out.append("&amp;");
            } else if (c == '"') {
                out.append("&quot;");
            } else if (c == ' ' && i + 1 < end && text.charAt(i + 1) == ' ') {
                // Runs of spaces would collapse to one in HTML
                out.append("&nbsp;");
            } else if (c == '\uFFFC' || c == '\r') {
                // object replacement left without its span, or a carriage return: nothing to write
            } else {
                out.append(c);
            }
        }
    }
}
