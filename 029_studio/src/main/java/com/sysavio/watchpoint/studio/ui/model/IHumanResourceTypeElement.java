package com.sysavio.watchpoint.studio.ui.model;

/**
 * Describes human resource type element.
 *
 */
public interface IHumanResourceTypeElement extends IResourceTypeElement {

}
