/*
 * Logs rows through the log service, reads them back and exports them as an xls file, a csv file
 * and an xls download on a mock response. Each output is then parsed to check headers, cell text
 * and number formatting. The second test splits rows over several csv files and zips them.
 */
package com.jalnovia.biframe.unilog;

import static org.junit.Assert.assertEquals;

import com.jalnovia.biframe.TestApp;
import com.jalnovia.biframe.log.ILogService;
import com.jalnovia.biframe.unilog.base.util.ExportXls;
import com.jalnovia.biframe.unilog.model.UserOperLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipFile;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;

/** My log rows exported with their headers to an xls and a csv file, and the xls sent as a download; the csv files of a split export zipped. */
public class ExportXlsTest {

	/**
	 * Operator id of every row these tests log; cleanUp deletes by it after each test.
	 */
	private static final String OP = "i10exp";

	@After
	public void cleanUp() throws Exception {
		TestApp.db().update("delete from USER_OPER_LOG where OPERATORID = ?", OP);
	}

	@Test
	public void writesMyRowsToXlsAndCsvAndSendsTheXls() throws Exception {
		ILogService logService = TestApp.bean("logService");
		// The message holds a comma and double quotes, and the checks below show it survives the
		// xls export unchanged.
		OperLogQueryTest.log(logService, OP, "1", "r1", "导出, \"one\"", null, null);
		List<UserOperLog> logs = logService.getOperatorLogList(OP, "1", "5", "r1", null, null, null);
		Vector<Vector<String>> rows = new Vector<Vector<String>>();
		rows.add(new Vector<String>(Arrays.asList("操作员", "日志", "次数", "占比")));
		// "1,234" stays as text in the sheet, while "12.5%" comes back as "12.50%", so the xls
		// export reformats percent strings.
		rows.add(new Vector<String>(Arrays.asList(logs.get(0).getOperatorName(), logs.get(0).getMsg(), "1,234", "12.5%")));

		File xls = new File("target/i10-export.xls");
		ExportXls.exportExcelByVectorOfExceed(rows, xls.getPath(), "logs");
		Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
		// jxl's getCell takes the column first and then the row, so (1, 0) is the second header
		// cell.
		assertEquals("日志|i10exp name|导出, \"one\"|1,234|12.50%", sheet.getCell(1, 0).getContents() + "|"
				+ sheet.getCell(0, 1).getContents() + "|" + sheet.getCell(1, 1).getContents() + "|"
				+ sheet.getCell(2, 1).getContents() + "|" + sheet.getCell(3, 1).getContents());

		JdbcTemplate db = TestApp.db();
		List<Map<String, Object>> maps = db.queryForList("select OPERATORNAME, RESOURCENAME from USER_OPER_LOG where OPERATORID = ?", OP);
		File csv = new File("target/i10-export.csv");
		// Header labels and column keys are comma-separated and paired by position. The file is
		// read back in the platform default charset, which the expected lines rely on.
		ExportXls.exportCSVFile(maps, csv.getPath(), "操作员,资源", "OPERATORNAME,RESOURCENAME");
		assertEquals(Arrays.asList("操作员,资源", "i10exp name,resource r1"), Files.readAllLines(csv.toPath(), Charset.defaultCharset()));

		MockHttpServletResponse response = new MockHttpServletResponse();
		ExportXls.exportExcelByVectorOfExceed(rows, "操作日志.xls", "logs", response);
		// The Chinese file name reaches the header percent-encoded as UTF-8 and quoted.
		assertEquals("attachment;filename=\"%E6%93%8D%E4%BD%9C%E6%97%A5%E5%BF%97.xls\"", response.getHeader("Content-disposition"));
		assertEquals("application/vnd.ms-excel;charset=utf-8", response.getContentType());
		sheet = Workbook.getWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheet(0);
		// The sheet name gains the suffix (0) after the name passed in.
		assertEquals("logs(0)|导出, \"one\"", sheet.getName() + "|" + sheet.getCell(1, 1).getContents());
		xls.delete();
		csv.delete();
	}

	@Test
	public void zipsTheCsvFilesOfASplitExport() throws Exception {
		ArrayList<Vector<String>> rows = new ArrayList<Vector<String>>();
		rows.add(new Vector<String>(Arrays.asList("r1", "1")));
		rows.add(new Vector<String>(Arrays.asList("r2", "2")));
		rows.add(new Vector<String>(Arrays.asList("r3", "3")));
		rows.add(new Vector<String>(Arrays.asList("资源", "次数")));
		// The last row acts as the header. With 2 data rows per file, r1 and r2 go to one file and
		// r3 to the next, each headed by it. The returned names are the written file paths.
		Vector names = ExportXls.exportCSVFile(rows, "target/i23-export.csv", 2);
		File zip = new File("target/i23-export.zip");
		ExportXls.zipFile(new ArrayList(names), zip.getPath());
		File unzipped = new File("target/i23-unzipped.csv");
		ZipFile zipped = new ZipFile(zip);
		try {
			assertEquals(2, zipped.size());
			// Entries are stored under bare file names, so the second part is found as
			// i23-export_1.csv, without the target directory.
			Files.copy(zipped.getInputStream(zipped.getEntry("i23-export_1.csv")), unzipped.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			zipped.close();
		}
		assertEquals(Arrays.asList("资源,次数", "r3,3"), Files.readAllLines(unzipped.toPath(), Charset.defaultCharset()));
		for (Object name : names) {
			new File((String) name).delete();
		}
		zip.delete();
		unzipped.delete();
	}
}
