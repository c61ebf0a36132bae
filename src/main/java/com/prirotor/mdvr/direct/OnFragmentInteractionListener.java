/*
 * A single varargs method lets each fragment pass any number of values of any type to its host.
 */
package com.prirotor.mdvr.direct;

/**
 * Callback from a fragment to its host activity (or dialog owner). What the arguments mean is
 * agreed between each fragment and its host, e.g. the id of the view that was clicked.
 */
public interface OnFragmentInteractionListener {
	public void onFragmentInteraction(Object... params);
}
