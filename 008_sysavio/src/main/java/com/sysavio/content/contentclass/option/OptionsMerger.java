/*
 * Copies option lists from an old UI specification into a new JAXB specification. The old spec is
 * indexed by title path, then the new title tree is walked, building the same slash-joined paths,
 * and each simple variable whose path has an old optioned variable gets a rebuilt options list.
 * New variables that already name an option provider keep their own options.
 */
package com.sysavio.content.contentclass.option;

import com.sysavio.watchpoint.pmm.title.conf.SimpleVariable;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.VariableOption;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.OptionsType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.SimpleVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class OptionsMerger {

	private static Logger logger = Logger.getLogger(OptionsMerger.class);
	/**
	 * Set by merge and read throughout the walk; currentTitleInfo is reassigned for each title, so
	 * one instance must finish a merge before another starts.
	 */
	private Map<String, AssetInfo> assetsWithOptions;
	private AssetInfo currentTitleInfo;

	/**
	 * The parser must run before the walk, since processTitle looks titles up in the map it fills.
	 * The new spec is assumed to have a root title.
	 */
	public void merge(UISpecification oldSpec, Specification spec) {
		OldSpecOptionsParser parser = new OldSpecOptionsParser();
		parser.parseSpec(oldSpec);

		this.assetsWithOptions = parser.getAssetsWithOptions();

		this.walkTitleTree(spec.getTitle(), null);
		logger.debug("======================================================");
	}

	private void walkTitleTree(TitleType parent, String parentNamePath) {
		String name = parent.getName();
		// Title paths are names joined with slashes from the root, e.g. root "Show" with child
		// "Episode" gives "Show/Episode"; a title is matched only if this string equals an old
		// TitleConf path exactly.
		String xpath = parentNamePath == null ? name : parentNamePath + "/" + name;
		this.processTitle(parent, xpath);

		if (parent.getChildTitles() == null) {
			return;
		}

		List<TitleType> titles = parent.getChildTitles().getTitle();
		for (TitleType title : titles) {
			this.walkTitleTree(title, xpath);
		}
	}

	private void processTitle(TitleType title, String xpath) {
		// Titles with no entry in the old spec are skipped, but their child titles are still
		// walked.
		this.currentTitleInfo = assetsWithOptions.get(xpath);

		if (currentTitleInfo == null) {
			return;
		}

		logger.debug("======================================================");
		logger.debug(xpath);
		logger.debug("======================================================");

		// Variable paths start at "/Fields", matching the XPath form stored in AssetInfo.
		this.walkVariableTree(title.getMetadata().getVariable(), "/Fields");
	}

	private void walkVariableTree(List<VariableType> children, String parentPath) {
		for (VariableType var : children) {
			String name = var.getName();
			String path = parentPath + "/" + name;

			if (var instanceof SimpleVariableType) {
				SimpleVariableType svt = (SimpleVariableType) var;

				// Attributes use an @ step: parent "/Fields/Audio" with attribute "lang" gives
				// "/Fields/Audio/@lang", while an element "Language" gives
				// "/Fields/Audio/Language".
				if (svt.isAttribute()) {
					path = parentPath + "/@" + name;
				}

				SimpleVariable oldVar = currentTitleInfo.findVariableByPath(path);

				if (oldVar != null) {
					this.replaceOptions(path, svt, oldVar);
				}
			}

			// Child variables of both simple and complex types are walked, with the path built so
			// far as their parent path.
			List<VariableType> grandChildren = var.getVariable();
			if (grandChildren != null && !grandChildren.isEmpty()) {
				this.walkVariableTree(grandChildren, path);
			}
		}
	}

	private void replaceOptions(String path, SimpleVariableType svt, SimpleVariable oldVar) {
		// A provider in the new spec takes precedence, so the old static options are dropped for
		// that variable.
		if (svt.getOptions() != null) {
			String optionProvider = svt.getOptions().getOptionProvider();
			if (optionProvider != null) {
				logger.debug("Skipping old options for " + path + ". New spec has option provider " + optionProvider);
				return;
			}
		}
		logger.debug("Replacing options for " + path);

		OptionsType newOptions = new OptionsType();
		newOptions.setAnyValueAllowed(oldVar.isAnyValueAllowed());
		List<OptionsType.Option> optionsList = newOptions.getOption();

		@SuppressWarnings("unchecked")
		List<VariableOption> oldOptions = oldVar.getOptions();
		// When the old variable has no option list, the new variable's options are left as they
		// were.
		if (oldOptions == null) {
			return;
		}

		for (VariableOption oo : oldOptions) {
			String name = oo.getName();
			String value = oo.getValue();

			logger.debug("    " + name + " = " + value);

			OptionsType.Option option = new OptionsType.Option();
			option.setName(name);
			option.setValue(value);
			optionsList.add(option);
		}
		// Replaces the whole options object, so any existing options on the new variable, not only
		// its list, are discarded.
		svt.setOptions(newOptions);
	}
}
