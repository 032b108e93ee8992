package com.lanbetec.opt

import android.view.View
import com.lanbetec.GalleryCallback2

open class GalleryBaseHelper : GalleryCallback2, View.OnClickListener {

    /**
     * Clicks are ignored here. The class is open, so a subclass can override this method to react
     * to them.
     */
    override fun onClick(v: View?) {
    }

    companion object {

    }
}
