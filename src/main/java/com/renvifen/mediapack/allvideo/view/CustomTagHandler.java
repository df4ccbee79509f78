package com.renvifen.mediapack.allvideo.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import org.xml.sax.XMLReader;

/**
 * Handles the tags Html.fromHtml does not know: their text is kept and drawn in the view's
 * colours. Spans the framework sets inside them (font colours, links) still win.
 */
public class CustomTagHandler implements Html.TagHandler {
	Context context;
	ColorStateList colors;

	public CustomTagHandler(Context context, ColorStateList colors) {
		this.context = context;
		this.colors = colors;
	}

	/** Marks where an unknown tag opened. */
	static class Mark {
		final String tag;

		Mark(String tag) {
			this.tag = tag;
		}
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {
		if (opening) {
			int len = output.length();
			// The zero-width MARK_MARK span stays where the tag opened while text is appended
			// after it, so its start is where the tag's text begins.
			output.setSpan(new Mark(tag), len, len, Spanned.SPAN_MARK_MARK);
			return;
		}
		Mark mark = null;
		Mark[] marks = output.getSpans(0, output.length(), Mark.class);
		// Takes the last matching mark in the array, aiming at the innermost open tag of that
		// name. Matching ignores case.
		for (int i = marks.length - 1; i >= 0; i--) {
			if (marks[i].tag.equalsIgnoreCase(tag)) {
				mark = marks[i];
				break;
			}
		}
		// A closing tag with no matching mark is ignored.
		if (mark == null) {
			return;
		}
		int start = output.getSpanStart(mark);
		int end = output.length();
		output.removeSpan(mark);
		// Without colours, or for an element with no text, the mark is only removed.
		if (colors != null && start < end) {
			// Highest priority: drawn first, so the spans inside it draw over it.
			output.setSpan(new TextAppearanceSpan(null, 0, 0, colors, null),
					start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
							| Spanned.SPAN_PRIORITY);
		}
	}
}
