/*
 * Stand-in for Matisse (com.zhihu.matisse, not served), the media picker: only the calls the app
 * makes. Its picker is MatisseActivity, a plain checklist of the app's image folder.
 */
package com.zhihu.matisse;

import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.List;
import java.util.Set;

public final class Matisse {
    /** Result extra: the picked files' paths. */
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    final Fragment fragment;

    private Matisse(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Picks for the fragment, which gets the result in onActivityResult. */
    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment);
    }

    /** Which kinds of file may be picked. */
    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    /** The paths of the picked files in a picker's result. */
    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
    }
}
