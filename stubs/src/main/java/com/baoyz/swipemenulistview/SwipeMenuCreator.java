// Stand-in for SwipeMenuCreator of the com.baoyz.swipemenulistview library, which no registry here
// serves. Written from the app's calls: fills the menu of a row when the row is swiped open.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
