// Stand-in for the maker's Excel converter (no registry serves it): first sheet of an .xls/.xlsx to a comma-separated UTF-8 .txt, with POI.
package com.zaltelio.comm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes every non-empty row of the first sheet as one line, cells as displayed in Excel, joined by ","
 * (the layout of a plain .txt target upload: id,name,phone). Every line gets as many fields as the widest row;
 * a value holding "," or '"' is quoted CSV-style. No header is added or removed.
 */
public class ExcelDataConvertor {

	public static void XSLToCSV(String xlsPath, String outPath) throws Exception {
		try (InputStream in = new FileInputStream(xlsPath); Workbook workbook = new HSSFWorkbook(in)) {
			writeFirstSheet(workbook, outPath);
		}
	}

	public static void XSLXToCSV(String xlsxPath, String outPath) throws Exception {
		try (InputStream in = new FileInputStream(xlsxPath); Workbook workbook = new XSSFWorkbook(in)) {
			writeFirstSheet(workbook, outPath);
		}
	}

	private static void writeFirstSheet(Workbook workbook, String outPath) throws Exception {
		Sheet sheet = workbook.getSheetAt(0);
		DataFormatter formatter = new DataFormatter();
		int width = 0;
		for (Row row : sheet) {
			width = Math.max(width, row.getLastCellNum());
		}
		try (PrintWriter out = new PrintWriter(new File(outPath), StandardCharsets.UTF_8.name())) {
			for (Row row : sheet) {
				List<String> fields = new ArrayList<String>();
				boolean empty = true;
				for (int i = 0; i < width; i++) {
					String value = row.getCell(i) == null ? "" : formatter.formatCellValue(row.getCell(i)).trim();
					empty &= value.isEmpty();
					if (value.contains(",") || value.contains("\"")) {
						value = "\"" + value.replace("\"", "\"\"") + "\"";
					}
					fields.add(value);
				}
				if (!empty) {
					out.println(String.join(",", fields));
				}
			}
		}
	}
}
