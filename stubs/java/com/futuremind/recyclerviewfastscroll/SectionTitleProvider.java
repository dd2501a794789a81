// Stand-in for the fast scroller library (com.futuremind.recyclerviewfastscroll), which is not
// served: only the members the app calls, written from its calls.
package com.futuremind.recyclerviewfastscroll;

/** Gives the title that the scroller shows for a list position while dragging. */
public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
