/*
 * Edits the recipients, actors, subject, body and template of a jPDL mail element through five
 * labelled text fields in a two-column grid. Instances come only from create, which builds the
 * controls before returning. setMailElement needs a non-null element because it reads from it
 * directly. Each field writes back on focus loss through write, which picks the target by
 * comparing the field's identity; nothing is written until an element has been set.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.jbpm.gd.jpdl.model.MailElement;
import org.jbpm.gd.jpdl.model.Subject;

/**
 * The mail info of a mail node or mail action: the recipients (addresses and actors), the subject,
 * the text and the mail template. A field is written back to the mail element when it loses the
 * focus; an empty field clears the value.
 */
public class MailElementMailInfoConfigurationComposite {

	private final AbstractPropertySection section;

	private MailElement mailElement;

	private Text toText;
	private Text actorsText;
	private Text subjectText;
	private Text bodyText;
	private Text templateText;

	private MailElementMailInfoConfigurationComposite(AbstractPropertySection section) {
		this.section = section;
	}

	public static MailElementMailInfoConfigurationComposite create(AbstractPropertySection section,
			TabbedPropertySheetWidgetFactory widgetFactory, Composite parent) {
		MailElementMailInfoConfigurationComposite result = new MailElementMailInfoConfigurationComposite(section);
		// Controls must exist before setMailElement, which writes into every field.
		result.createControls(widgetFactory, parent);
		return result;
	}

	public AbstractPropertySection getSection() {
		return section;
	}

	private void createControls(TabbedPropertySheetWidgetFactory factory, Composite parent) {
		parent.setLayout(new GridLayout(2, false));
		toText = field(factory, parent, "To:", SWT.NONE);
		actorsText = field(factory, parent, "Actors:", SWT.NONE);
		subjectText = field(factory, parent, "Subject:", SWT.NONE);
		bodyText = field(factory, parent, "Text:", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		((GridData) bodyText.getLayoutData()).heightHint = 80;
		templateText = field(factory, parent, "Template:", SWT.NONE);
	}

	private Text field(TabbedPropertySheetWidgetFactory factory, Composite parent, String label, int style) {
		factory.createLabel(parent, label);
		// Declared final so the anonymous listener can pass this exact widget to write.
		final Text text = factory.createText(parent, "", style);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				write(text);
			}
		});
		return text;
	}

	public MailElement getMailElement() {
		return mailElement;
	}

	public void setMailElement(MailElement mailElement) {
		this.mailElement = mailElement;
		toText.setText(nonNull(mailElement.getTo()));
		actorsText.setText(nonNull(mailElement.getActors()));
		// Subject and body are wrapped in their own objects, so a missing wrapper shows as an
		// empty field.
		subjectText.setText(mailElement.getSubject() == null ? "" : nonNull(mailElement.getSubject().getSubject()));
		bodyText.setText(mailElement.getText() == null ? "" : nonNull(mailElement.getText().getText()));
		templateText.setText(nonNull(mailElement.getTemplate()));
	}

	private void write(Text text) {
		if (mailElement == null) {
			return;
		}
		// Whitespace-only input counts as empty and becomes null, but other input is stored
		// untrimmed; for example "  " clears the value while " a " is kept as " a ".
		String value = text.getText().trim().length() == 0 ? null : text.getText();
		if (text == toText) {
			mailElement.setTo(value);
		} else if (text == actorsText) {
			mailElement.setActors(value);
		} else if (text == templateText) {
			mailElement.setTemplate(value);
		} else if (text == subjectText) {
			if (value == null) {
				mailElement.setSubject(null);
			} else {
				// An existing Subject is updated in place; a new one is made only when none is
				// set.
				Subject subject = mailElement.getSubject() != null ? mailElement.getSubject() : new Subject();
				subject.setSubject(value);
				mailElement.setSubject(subject);
			}
		} else if (text == bodyText) {
			if (value == null) {
				mailElement.setText(null);
			} else {
				// The body follows the same rule with jPDL's Text model class, named in full
				// because SWT's Text widget is imported.
				org.jbpm.gd.jpdl.model.Text body = mailElement.getText() != null ? mailElement.getText()
						: new org.jbpm.gd.jpdl.model.Text();
				body.setText(value);
				mailElement.setText(body);
			}
		}
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}
}
