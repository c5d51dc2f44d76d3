package com.application.ui.activity;

import unnamed.BaseActivity2;

/**
 * Declares no members; all behavior comes from PdfRendererPagerActivity.
 */
public class PdfRendererViewerActivity extends PdfRendererPagerActivity {
}
