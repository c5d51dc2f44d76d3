package com.application.ui.activity;

/** Detail of a conference item (type 36): the event detail screen. */
public class ConferenceDetailActivity extends EventDetailActivity {
}
