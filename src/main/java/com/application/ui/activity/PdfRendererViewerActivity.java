package com.application.ui.activity;

import unnamed.BaseActivity2;

/**
 * Declares no members; all behavior comes from BaseActivity2.
 */
public class PdfRendererViewerActivity extends BaseActivity2 {
}
