package com.privalio.qingteng.ui.home

/**
 * Sizes of the home page's banner gallery.
 */
class GalleryLayoutManager {

    companion object {
        /**
         * The share of the screen width kept free on each side of a banner card and between the
         * cards; a card is (1 - 4 × decorationNormal) of the screen wide.
         */
        const val decorationNormal = 0.05f
    }
}
