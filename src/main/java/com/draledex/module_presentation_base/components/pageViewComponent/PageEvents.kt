package com.draledex.module_presentation_base.components.pageViewComponent

/**
 * Events a page reports to its listener; each page type extends it with its own callbacks.
 */
interface PageEvents
