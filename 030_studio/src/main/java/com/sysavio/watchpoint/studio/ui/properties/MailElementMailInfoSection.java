/*
 * Adds a mail configuration composite to the inherited mail-info section: createControls lets the
 * superclass build its own controls, then creates a flat form composite under the same parent and
 * builds the configuration composite in it. refresh hands the current mail element to that
 * composite, so it relies on createControls having run first.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.jbpm.gd.jpdl.model.MailElement;
import org.jbpm.gd.jpdl.properties.MailElementMailInfoSectionCustom;

public class MailElementMailInfoSection extends MailElementMailInfoSectionCustom {

    private MailElementMailInfoConfigurationComposite mailElementMailInfoConfigurationComposite;

    public MailElementMailInfoSection() {
        super();
    }

    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
        super.createControls(parent, aTabbedPropertySheetPage);
        Composite clientAreaCustom = getWidgetFactory().createFlatFormComposite(parent);
        mailElementMailInfoConfigurationComposite = MailElementMailInfoConfigurationComposite.create(this,getWidgetFactory(),clientAreaCustom);
    }
    
    public void refresh() {
        MailElement mailElement = super.getMailElement();
        // With no mail element the composite keeps whatever element it was given before.
        if (mailElement!=null){
            mailElementMailInfoConfigurationComposite.setMailElement(mailElement);
        }
    }
  
}
