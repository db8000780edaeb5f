package com.hello.tutor_ko.widget.observablescrollview;

/**
 * Which way the content last moved during a drag.
 */
public enum ScrollState {
	/** no movement */
	STOP,
	/** the content moved up: the finger went up, toward the end of the list */
	UP,
	/** the content moved down, toward the start of the list */
	DOWN
}
