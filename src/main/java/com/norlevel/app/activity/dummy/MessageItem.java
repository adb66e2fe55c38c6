package com.norlevel.app.activity.dummy;

/**
 * A message a list fragment hands to IFragmentInteractionListener; its callers read no member yet.
 */
public class MessageItem {
}
