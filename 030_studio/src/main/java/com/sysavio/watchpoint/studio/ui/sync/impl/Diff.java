/*
 * Records one difference found during synchronization: the local SemanticElement and/or the
 * IWatchPointDTO model it concerns, an optional attribute name, and a DiffKind that setKind can
 * replace later.
 */
package com.sysavio.watchpoint.studio.ui.sync.impl;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.ui.sync.DiffKind;
import com.sysavio.watchpoint.studio.ui.sync.IDiff;

import org.jbpm.gd.common.model.SemanticElement;

public class Diff implements IDiff{
	private IWatchPointDTO model;
	private final SemanticElement element;
	private String attribute;
	private DiffKind kind;
	
	/**
	 * Shared instance with kind NONE and every other field null, built through the private
	 * constructor because element is final and must be assigned.
	 */
	public static final Diff BLANK = new Diff(DiffKind.NONE);
	
	private Diff(DiffKind kind){
		this.kind = kind;
		this.element = null;
	}
	
	public Diff(SemanticElement element,DiffKind kind){
		this(null,element,kind);
	}
	
	public Diff(IWatchPointDTO model,DiffKind kind){
		this(model,null,kind);
	}
	
	public Diff(IWatchPointDTO model,SemanticElement element,DiffKind kind) {
		this.model = model;
		this.kind = kind;
		this.element = element;
    }
	
	/**
	 * Leaves model null, so only element, attribute and kind are known for an attribute-level
	 * difference.
	 */
	public Diff(SemanticElement element,String attribute, DiffKind kind){
		this.element = element;
		this.attribute = attribute;
		this.kind =kind;
	}
	
	public IWatchPointDTO getModel(){
		return model;
	}
	
	public SemanticElement getElement(){
		return element;
	}
	
	@Override
	public String getAttribute() {
	    return attribute;
    }

	@Override
	public DiffKind getKind() {
	    return kind;
    }

	public void setKind(DiffKind kind) {
	    this.kind = kind;
    }
	
	@Override
	public String toString(){
		// Prefers the element when present and falls back to the model, so a model-only diff
		// prints as "model kind".
		if(element != null){
			return element + " " + kind;
		}else{
			return model + " " + kind;
		}
	}
}
