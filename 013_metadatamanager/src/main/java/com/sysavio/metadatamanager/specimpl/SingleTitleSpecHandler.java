package com.sysavio.metadatamanager.specimpl;

/**
 * Base of the spec handlers of specifications whose documents hold one title each.
 */
public abstract class SingleTitleSpecHandler extends SpecHandlerBase {
}
