/* Stand-in for the workflow engine's web framework (outside product, not served): called members only. */
package com.sysavio.workflow.web.util;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.beanutils.PropertyUtils;

import com.sysavio.workflow.web.formbeans.PaginationAndSortingForm;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;

/**
 * Writes the rows of a table to the response as an Excel sheet: one column for each column of the form's table
 * (heading: the message of its ColumnName in the bundle, value: the row's property named by ParmValue).
 */
public class ExportUtility {

	public void exportDataToExcel(HttpServletRequest request, HttpServletResponse response, PaginationAndSortingForm form,
			List<?> rows, File tableConfigFile, String bundleName) throws Exception {
		Table table = form.getTable();
		if (table == null) {
			throw new IOException("No table configuration to export from " + tableConfigFile);
		}
		ResourceBundle bundle = ResourceBundle.getBundle(bundleName, request.getLocale());
		response.setContentType("application/vnd.ms-excel");
		response.setHeader("Content-Disposition", "attachment; filename=\"" + table.getId() + ".xls\"");
		WritableWorkbook workbook = Workbook.createWorkbook(response.getOutputStream());
		WritableSheet sheet = workbook.createSheet(table.getId(), 0);
		List<Column> columns = table.getColumns();
		for (int c = 0; c < columns.size(); c++) {
			sheet.addCell(new Label(c, 0, heading(bundle, columns.get(c).getColumnName())));
			for (int r = 0; r < rows.size(); r++) {
				String property = columns.get(c).getParmValue();
				Object value = property == null ? null : PropertyUtils.getProperty(rows.get(r), property);
				sheet.addCell(new Label(c, r + 1, value == null ? "" : value.toString()));
			}
		}
		workbook.write();
		workbook.close();
	}

	private static String heading(ResourceBundle bundle, String key) {
		if (key == null) {
			return "";
		}
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
