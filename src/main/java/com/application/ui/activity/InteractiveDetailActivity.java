package com.application.ui.activity;

/** Detail of an interactive item (type 24): the event detail screen. */
public class InteractiveDetailActivity extends EventDetailActivity {
}
