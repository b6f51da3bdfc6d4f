package com.ralrino;

/**
 * Tracker of one H5 pay page; the page creates it when it comes to the front.
 */
public class PayTracker {
}
