/*
 * Extends the base decision handler section with a decision configuration composite, built in its
 * own flat form composite on the same parent, and keeps that composite in step with the section's
 * current decision.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.jbpm.gd.jpdl.properties.WPDecisionHandlerSectionCustom;

public class WPDecisionHandlerSection extends WPDecisionHandlerSectionCustom {
    private WPDecisionConfigurationComposite decisionConfigurationComposite;
    
    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
        super.createControls(parent, aTabbedPropertySheetPage);
        Composite clientAreaCustom = getWidgetFactory().createFlatFormComposite(parent);
        decisionConfigurationComposite = WPDecisionConfigurationComposite.create(this, getWidgetFactory(), clientAreaCustom);
    }
    
    @Override
    public void refresh() {
        // Overrides the base refresh without calling it. It only hands the current decision, or
        // null when there is none, to the composite.
        if (super.getDecision() == null) {
            decisionConfigurationComposite.setDecision(null);
        }
        else {
            decisionConfigurationComposite.setDecision(super.getDecision());
        }
    }
}
