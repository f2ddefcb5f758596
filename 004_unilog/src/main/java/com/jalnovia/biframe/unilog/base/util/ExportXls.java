/*
 * Writes tabular data, held as Vectors of Vectors or as a List of Maps, out as jxl Excel
 * workbooks, CSV files, a zip archive, or an Excel download on a servlet response. Each static
 * writer opens its own output, writes every cell or line, and closes it within one call. The
 * instance methods share the wwb and ws fields instead: beginExportExcel creates them, the cell
 * and merge methods fill the sheet, and endExportExcel writes and closes the workbook. Before a
 * successful begin, those methods return without effect. Several writers take the header row from
 * the last input element, while the multi-sheet writers take it from element 0.
 */
package com.jalnovia.biframe.unilog.base.util;

import com.jalnovia.biframe.unilog.base.constants.UniLogCodes;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.biff.DisplayFormat;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.NumberFormats;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * @Description Excel文件导出
 */
public class ExportXls {

    /**
     * Workbook opened by beginExportExcel and written and closed by endExportExcel; it stays null
     * until beginExportExcel gets past createWorkbook.
     */
    private WritableWorkbook wwb;

    /**
     * Sheet 0 of wwb and the target of every instance cell method; each of those methods checks it
     * for null and returns early.
     */
    private WritableSheet ws;

    /**
     * Expects vect element 0 to be a Vector of at least two Strings (a title line for row 2). An
     * optional element 1 holds three Strings for row 3. Elements from index 2 on become data rows:
     * element i lands on row i + 3, so element 2 sits on row 5, just under header row 4. An empty
     * vect throws at elementAt(0).
     */
    public synchronized static void exportReportXls(Vector vect, String strFileName) throws Exception {
        File f = new File(strFileName);
        f.createNewFile();
        WritableWorkbook wwb = Workbook.createWorkbook(new FileOutputStream(f));

        WritableSheet ws = wwb.createSheet("Report1", 0);

        // mergeCells takes (col1, row1, col2, row2): the title spans columns 0-6 of rows 0-1, and
        // rows 2 and 3 are split into the blocks whose first cells receive the labels added below.
        ws.mergeCells(0, 0, 6, 1);
        ws.mergeCells(0, 2, 3, 2);
        ws.mergeCells(4, 2, 6, 2);
        ws.mergeCells(0, 3, 2, 3);
        ws.mergeCells(3, 3, 4, 3);
        ws.mergeCells(5, 3, 6, 3);
        ws.setRowView(0, 50);

        WritableFont font1 = new WritableFont(WritableFont.TIMES, 16, WritableFont.BOLD);
        WritableCellFormat format1 = new WritableCellFormat(font1);
        format1.setAlignment(Alignment.CENTRE);
        Label labelC = new Label(0, 0,
               LocaleUtil.getLocaleMessage("logService", "uniLog.ulai.ex1"), format1);
        ws.addCell(labelC);
        // now counts the elements consumed after element 0, so now < count asks whether another
        // element is still unread.
        int count = vect.size();
        int now = 1;

        Vector subvect = (Vector) vect.elementAt(0);
        labelC = new Label(0, 2, LocaleUtil.getLocaleMessage("logService", "uniLog.ulai.ex2") + (String) subvect.elementAt(1));
        ws.addCell(labelC);

        labelC = new Label(4, 2, LocaleUtil.getLocaleMessage("logService", "uniLog.ulai.ex3") + (String) subvect.elementAt(0));
        ws.addCell(labelC);

        // Runs only when vect has a second element; afterwards now is 2, so the data check below
        // needs a third element. With a size of 1, now stays 1 and both checks fail.
        if (now < count) {
            subvect = (Vector) vect.elementAt(1);
            System.out.println(subvect.size());
            labelC = new Label(0, 3, LocaleUtil.getLocaleMessage("logService", "uniLog.ulai.ex4") + (String) subvect.elementAt(0));
            ws.addCell(labelC);
            labelC = new Label(3, 3, LocaleUtil.getLocaleMessage("logService", "uniLog.ulai.ex5") + (String) subvect.elementAt(1));
            ws.addCell(labelC);
            labelC = new Label(5, 3, LocaleUtil.getLocaleMessage("logService", "uniLog.ulai.ex6") + (String) subvect.elementAt(2));
            ws.addCell(labelC);
            now++;
        }

        // Column headers go on row 4 from column 1 to 6; column 0 of that row is left empty.
        labelC = new Label(1, 4, LocaleUtil.getLocaleMessage("logService", "uniLog.ulai.ex7"));
        ws.addCell(labelC);

        labelC = new Label(2, 4, LocaleUtil.getLocaleMessage("logService", "uniLog.ulai.ex8"));
        ws.addCell(labelC);
        labelC = new Label(3, 4, LocaleUtil.getLocaleMessage("logService", "uniLog.ulai.ex9"));
        ws.addCell(labelC);
        labelC = new Label(4, 4, LocaleUtil.getLocaleMessage("logService", "uniLog.ulai.ex10"));
        ws.addCell(labelC);
        labelC = new Label(5, 4, LocaleUtil.getLocaleMessage("logService", "uniLog.ulai.ex11"));
        ws.addCell(labelC);
        labelC = new Label(6, 4, "GPRS");
        ws.addCell(labelC);

        if (now < count) {
            for (int i = 2; i < vect.size(); i++) {
                subvect = (Vector) vect.elementAt(i);

                for (int j = 0; j < subvect.size(); j++) {
                    // Column j of the data element maps to column j of the sheet, so every cell
                    // must be a String or the cast throws.
                    labelC = new Label(j, (i + 3), (String) subvect.elementAt(j));
                    ws.addCell(labelC);
                }
            }
        }

        // Nothing reaches the file until write; close must follow it to finish the file.
        wwb.write();
        wwb.close();
    }

    /**
     * The last element of arrayData is the header and goes to row 0; elements 0 to size-2 follow,
     * element i on row i + 1. For example, with 3 elements, element 2 is the header and elements 0
     * and 1 fill rows 1 and 2. String.valueOf turns a null cell into "null". An empty list throws
     * at get(-1).
     */
    public synchronized static void exportXLSFile(ArrayList arrayData, String strFileName) throws Exception {

        File f = new File(strFileName);
        f.createNewFile();
        WritableWorkbook wwb = Workbook.createWorkbook(new FileOutputStream(f));
        WritableSheet ws = wwb.createSheet("sheet1", 0);
        Vector vectdata = (Vector) arrayData.get(arrayData.size() - 1);
        for (int j = 0; j < vectdata.size(); j++) {
            Label labelC = new Label(j, 0, String.valueOf(vectdata.elementAt(j)));
            ws.addCell(labelC);
        }
        for (int i = 0; i < arrayData.size() - 1; i++) {
            vectdata = (Vector) arrayData.get(i);
            for (int j = 0; j < vectdata.size(); j++) {
                Label labelC = new Label(j, i + 1, String.valueOf(vectdata.elementAt(j)));
                ws.addCell(labelC);
            }
        }
        wwb.write();
        wwb.close();
    }

    /**
     * Writes strTitle verbatim as the first line. strTitleID is a comma-separated list of map keys
     * that picks and orders the columns of each following line, one line per map. For example,
     * keys "a,b" and a map {a="1,2"} give the line "1|2,": the missing b becomes empty and the
     * inner comma becomes "|" so it cannot split the column.
     */
    public static synchronized void exportCSVFile(List datalist, String strFileName, String strTitle, String strTitleID) throws Exception {
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(new FileOutputStream(strFileName));
            pw.println(strTitle);

            // getVector always returns at least one key, so each row gets at least one field.
            Vector vect = getVector(strTitleID, ",");

            Iterator iter = datalist.iterator();
            while (iter.hasNext()) {
                String m_strValue = "";
                Map map = (Map) iter.next();
                for (int i = 0; i < vect.size(); i++) {
                    String m_strTitleID = (String) vect.elementAt(i);
                    Object tmpObj = map.get(m_strTitleID);
                    String tmpStr = (tmpObj == null) ? "" : tmpObj.toString();
                    if (tmpStr.indexOf(",") >= 0)
                    	tmpStr = replace2(tmpStr, ",", "|");

                    m_strValue += tmpStr + ",";
                }
                // Every field was followed by a comma, and inner commas were replaced, so the last
                // comma is the trailing one being cut off.
                if (m_strValue.length() > 0) {
                    m_strValue = m_strValue.substring(0, m_strValue.lastIndexOf(","));
                }
                pw.println(m_strValue);
            }
            pw.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        finally {
            if (pw != null) pw.close();
        }
    }

    /**
     * The header is the last element of arrayData and the data rows are the rest, in order. Each
     * value is wrapped in double quotes with inner quotes doubled, so He said "hi" becomes "He
     * said ""hi""". A null becomes an empty quoted field.
     */
    public synchronized static void exportCSVFile(Vector arrayData, String strFileName) throws Exception {

        PrintWriter pw = new PrintWriter(new FileOutputStream(strFileName));
        Vector vectdata = (Vector) arrayData.get(arrayData.size() - 1);
        for (int j = 0; j < vectdata.size(); j++) {
            String value = String.valueOf(vectdata.elementAt(j) == null ? "" : vectdata.elementAt(j));
            value = "\""+ value.replaceAll("\"", "\"\"")+ "\"";
            pw.print(value);
            if (j == vectdata.size() - 1) pw.println();
            else pw.print(",");
        }
        for (int i = 0; i < arrayData.size() - 1; i++) {
            vectdata = (Vector) arrayData.get(i);
            for (int j = 0; j < vectdata.size(); j++) {
                String value = String.valueOf(vectdata.elementAt(j) == null ? "" : vectdata.elementAt(j));
                value = "\""+ value.replaceAll("\"", "\"\"")+ "\"";
                pw.print(value);
                if (j == vectdata.size() - 1) pw.println();
                else pw.print(",");
            }
        }
        pw.close();
    }

    public synchronized static Vector exportCSVFile(ArrayList arrayData, String strFileName) throws Exception {
        // The limit -1 makes the limit equal to the data row count, which yields a single file
        // named exactly strFileName.
        return exportCSVFile(arrayData, strFileName, -1);
    }

    /**
     * Data rows are split across files of at most nMaxCols rows each, and every file repeats the
     * header taken from the last element of arrayData. With 11 elements (10 data rows) and
     * nMaxCols 4, nFileNum is (10 - 1) / 4 + 1 = 3: file _0 gets rows 0-3, _1 gets rows 4-7, _2
     * gets rows 8-9; 8 data rows give two files. Returns the names written, in order.
     */
    public synchronized static Vector exportCSVFile(ArrayList arrayData, String strFileName,
                                                    int nMaxCols) throws Exception {
        int nFileNum = 1;
        // For example, 6 elements mean 5 data rows, so the limit becomes 5 and the check below
        // keeps nFileNum at 1.
        if (nMaxCols == -1) {
          nMaxCols = arrayData.size() - 1;
        }
        // (size - 2) / nMaxCols + 1 is the ceiling of the data row count (size - 1) divided by
        // nMaxCols. With a single element, the limit is 0 and this branch is skipped, so no
        // division by zero occurs.
        if (arrayData.size() - 1 > nMaxCols) {
          nFileNum  = (arrayData.size() - 2) / nMaxCols + 1;
        }
        Vector vectGenFileName = new Vector();
        // strFileName must contain a "." or substring(0, -1) throws. For example, "out.csv" splits
        // into "out" and ".csv" and yields out_0.csv, out_1.csv and so on.
        int nPos = strFileName.lastIndexOf(".");
        String strFileNamePreFix = strFileName.substring(0, nPos);
        String strFileNameNFix = strFileName.substring(nPos);

        for (int k = 0; k < nFileNum; k ++) {
          String strTmpFileName;
          if (nFileNum != 1)
            strTmpFileName= strFileNamePreFix + "_" + k + strFileNameNFix;
          else
            strTmpFileName = strFileName;

          vectGenFileName.addElement(strTmpFileName);

          PrintWriter pw = new PrintWriter(new FileOutputStream(strTmpFileName));
          Vector vectdata = (Vector) arrayData.get(arrayData.size() - 1);

          for (int j = 0; j < vectdata.size(); j++) {
              // Header values are printed without quoting or null handling, so a null header cell
              // appears as "null", unlike the empty field used for data cells.
              pw.print(String.valueOf(vectdata.elementAt(j)));
              if (j == vectdata.size() - 1) pw.println();
              else pw.print(",");
          }

          // Every file but the last covers exactly nMaxCols rows; the last one runs to index size
          // - 2, so it takes whatever remains.
          int loopEnd = (k + 1) * nMaxCols;
          int loopBegin = k * nMaxCols;
          if (k == nFileNum - 1) {
            loopEnd = arrayData.size() - 1;
          }
          for (int i = loopBegin; i < loopEnd; i++) {
              vectdata = (Vector) arrayData.get(i);
              for (int j = 0; j < vectdata.size(); j++) {
                  Object tmpObj = vectdata.elementAt(j);
                  String tmpStr = (tmpObj == null) ? "" : String.valueOf(tmpObj);
                  pw.print(tmpStr);
                  if (j == vectdata.size() - 1) pw.println();
                  else pw.print(",");
              }
          }
          pw.close();
        }
      return vectGenFileName;
    }

    /**
     * Writes the zip file strFileName holding the files named in arrayData (such as the names
     * exportCSVFile returns). Only the name of each is kept: it is read from the zip file's folder.
     */
    public synchronized static void zipFile(ArrayList arrayData, String strFileName) throws Exception {
       FileOutputStream dest = new FileOutputStream(strFileName);//ZIP文件名
       ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
       BufferedInputStream origin = null;
       // The folder that will hold the zip; every listed file is opened from here, whatever
       // directory its given path names.
       File f = new File(strFileName).getAbsoluteFile().getParentFile();
       String files[] = (String[]) arrayData.toArray(new String[arrayData.size()]);
       byte data[] = new byte[BUFFER];
       try {
       for (int i=0; i<files.length; i++) {
        files[i] = new File(files[i]).getName();
        FileInputStream fi = new FileInputStream(new File(f, files[i]));
        origin = new BufferedInputStream(fi, BUFFER);
        ZipEntry entry = new ZipEntry(files[i]);
        out.putNextEntry(entry);
        int count;
        // Copies the file in chunks of up to BUFFER bytes until read returns -1 at end of file.
        while((count = origin.read(data, 0, BUFFER)) != -1) {
           out.write(data, 0, count);
        }
        // Closed after each entry so that only the most recent stream is left for the finally
        // block.
        origin.close();
       }
       }
       finally {
        if (origin != null) origin.close();
        // Closing the ZipOutputStream finishes the archive and closes the underlying file stream
        // as well.
        out.close();
       }
     }


    /**
     * On a first call, a failure is only printed, so the caller finds out only because the later
     * cell calls see ws still null and do nothing.
     */
    public void beginExportExcel(String fileName, String sheetName) throws Exception {
      try{
        File f = new File(fileName);
        f.createNewFile();
        wwb = Workbook.createWorkbook(new FileOutputStream(f));
        ws = wwb.createSheet(sheetName, 0);
      }
      catch(Exception e){
         e.printStackTrace();
      }
    }

    /**
     * x is the row and y the column: Label takes the column first, so addCell(2, 5, ...) fills row
     * 2, column 5. needFormat applies bold Tahoma 9. Errors are printed and not thrown.
     */
    public void addCell(int x, int y, String cellValue, boolean needFormat) {
      try{
        if(ws == null) return;
        Label labelC ;
        if(needFormat){
          WritableFont font1 = new WritableFont(WritableFont.TAHOMA, 9, WritableFont.BOLD);
          WritableCellFormat format1 = new WritableCellFormat(font1);
          labelC = new Label(y, x, cellValue, format1);
        }
        else{
          labelC = new Label(y, x, cellValue);
        }
        ws.addCell(labelC);
      }
      catch(Exception e){
         e.printStackTrace();
      }
    }

    /**
     * Uses the same row-x, column-y order as addCell. Null font, alignment, colour and border fall
     * back to Tahoma, left, white and none, and the border is always thin. Unlike addCell, errors
     * are rethrown after printing.
     */
    public void addStrCell(int x, int y, String cellValue, WritableFont.FontName fontName, int fontSize, boolean isBold, Alignment align, Colour color, Border border) throws Exception {
      try{
        if(ws == null) return;
        if(fontName == null)
          fontName = WritableFont.TAHOMA;
        if(align == null)
          align = Alignment.LEFT ;
        if(color == null)
          color = Colour.WHITE;
        if(border == null)
          border = Border.NONE;
        WritableFont wf;
        if(isBold)
          wf = new WritableFont(fontName, fontSize, WritableFont.BOLD);
         else
           wf = new WritableFont(fontName, fontSize, WritableFont.NO_BOLD);
        WritableCellFormat wcf = new WritableCellFormat(wf);
        wcf.setAlignment(align);
        wcf.setBackground(color);
        wcf.setBorder(border, BorderLineStyle.THIN);
        WritableCell labelC = new Label(y, x, cellValue, wcf);
        ws.addCell(labelC);
      }
      catch(Exception e){
         e.printStackTrace();
         throw e;
      }
    }

    /**
     * dataType picks a number format, and any other value writes the text as a Label. For numeric
     * types, a null or empty value becomes 0 and anything unparsable throws NumberFormatException
     * to the caller. For example, the percent type with "0.25" stores 0.25, which the format shows
     * as a percentage.
     */
    public void addDataCell(int x, int y, String cellValue, int dataType) throws Exception {
      try{
        if(ws == null) return;
        WritableCell cell = null;
        double numberC;
        WritableCellFormat wcf;
        DisplayFormat df = null;
        if(dataType == UniLogCodes.DATA_TYPE_INT)
          df = NumberFormats.THOUSANDS_INTEGER;
        else if(dataType == UniLogCodes.DATA_TYPE_DOUBLE)
          df = NumberFormats.THOUSANDS_FLOAT;
        else if(dataType == UniLogCodes.DATA_TYPE_PERSENT)
          df = NumberFormats.PERCENT_FLOAT;
        else if(dataType == UniLogCodes.DATA_TYPE_ACCOUNT)
          df = NumberFormats.ACCOUNTING_FLOAT;
         else
          cell = new Label(y, x, cellValue);
        if(df != null) {
          wcf = new WritableCellFormat(df);
          if(cellValue == null || cellValue.length() == 0)
            cellValue = "0";
          numberC = Double.parseDouble(cellValue);
          cell = new jxl.write.Number(y, x, numberC, wcf);
        }
        ws.addCell(cell);
      }
      catch(Exception e){
         e.printStackTrace();
         throw e;
      }
    }



    /**
     * The arguments go straight to mergeCells, which takes the column first, so here x is a
     * column: the opposite order from the add methods.
     */
    public void mergeCell(int x1, int y1, int x2, int y2) {
      try{
        if(ws == null) return;
        ws.mergeCells(x1, y1, x2, y2);
      }
      catch(Exception e){
         e.printStackTrace();
      }
    }

    /**
     * Only this call puts the cells into the file. The fields are not cleared afterwards.
     */
    public void endExportExcel() {
      try{
        if(wwb == null) return;
        wwb.write();
        wwb.close();
      }
      catch(Exception e){
         e.printStackTrace();
      }
    }

    /**
     * Each element of vect is one row starting at row 0, with no header handling. Each cell is
     * written as a number when its String parses, and as text otherwise.
     */
    public static void exportExcelByVector(Vector vect, String strFileName, String sheetName) throws Exception {
        try{
        File f = new File(strFileName);
        f.createNewFile();
        WritableWorkbook wwb = Workbook.createWorkbook(new FileOutputStream(f));
        WritableSheet ws = wwb.createSheet(sheetName, 0);

        NumberFormat nf = new NumberFormat("#,##0");
        NumberFormat nfP = new NumberFormat("0.00%");
        WritableCellFormat wcfN = new WritableCellFormat(nf);
        WritableCellFormat wcfNP = new WritableCellFormat(nfP);

        int rowCnt = vect.size();
        for (int i = 0; i < rowCnt; i++) {
            Vector subvect = (Vector) vect.elementAt(i);

            for (int j = 0; j < subvect.size(); j++) {
                String cellValue = (String) subvect.elementAt(j);
                WritableCell cellW;
                double numberC = 0;
                try {
                  WritableCellFormat wcFormat = wcfN;
                  String strNum = cellValue;
                  // Commas are stripped only when the first one is past index 0, so "1,234"
                  // becomes 1234 under the #,##0 format.
                  if (strNum.indexOf(",") > 0)
                    strNum = strNum.replaceAll(",", "");

                  boolean bPercent = false;
                  // A "%" after the first character switches to the 0.00% format and drops
                  // everything from the sign on, so "12.5%" parses to 12.5, which is then divided
                  // by 100 to give 0.125.
                  if (strNum.indexOf("%") > 0) {
                    bPercent = true;
                    strNum = strNum.substring(0, strNum.indexOf("%"));
                    wcFormat = wcfNP;
                  }
                  numberC = Double.parseDouble(strNum);
                  if (bPercent) numberC /= 100;

                  // Non-numeric text, or a null value whose indexOf call throws, skips this line
                  // and falls to the catch below.
                  cellW = new jxl.write.Number(j, i, numberC, wcFormat);
                }
                catch (Exception ex) {
                  // 非数字按文本写入
                  cellW = new Label(j, i, cellValue);
                }
                ws.addCell(cellW);
            }
        }
        wwb.write();
        wwb.close();
        }
        catch(Exception e){
         e.printStackTrace();
         throw e;
        }
    }

  /**
   * Element 0 is a header copied to row 0 of every sheet. The data elements 1 to size-1 are spread
   * across sheets of at most 65000 rows each.
   */
  public static void exportExcelByVectorOfExceed(Vector vect, String strFileName,
                                                 String sheetName) throws Exception {
    try {
      File f = new File(strFileName);
      f.createNewFile();
      WritableWorkbook wwb = Workbook.createWorkbook(new FileOutputStream(f));

      // vs is the number of full sheets, and a remainder adds one more. For example, size 130002
      // (130001 data rows) gives 2 full sheets plus 1 remaining row, so 3 sheets. Size 1 forces
      // one header-only sheet.
      int vs = (vect.size() - 1) / 65000;
      int vc = (vect.size() - 1) % 65000;
      if (vc > 0 || vect.size() == 1) vs++;
      WritableSheet[] ws = new WritableSheet[vs];
      for (int i = vs - 1; i >= 0; i--) {
        ws[i] = wwb.createSheet(sheetName + i, i - 1);
      }
      NumberFormat nf = new NumberFormat("#,##0");
      NumberFormat nfP = new NumberFormat("0.00%");
      WritableCellFormat wcfN = new WritableCellFormat(nf);
      WritableCellFormat wcfNP = new WritableCellFormat(nfP);

      // For example, with 3 sheets and 130001 data rows, sheets 0 and 1 take 65000 rows each and
      // sheet 2 takes 130001 - 130000 = 1.
      for (int s = 0; s < vs; s++) {
        int rowCnt = 0;
        if (vs == 1)
          rowCnt = vect.size() - 1;
        else if (s != (vs - 1))
          rowCnt = 65000;
        else
          rowCnt = (vect.size() - 1) - 65000 * s;
        // 每个sheet都写入表头行
        Vector subvect = (Vector) vect.elementAt(0);
        for (int j = 0; j < subvect.size(); j++) {
          String cellValue = (String) subvect.elementAt(j);
          WritableCell cellW = new Label(j, 0, cellValue);
          ws[s].addCell(cellW);
        }

        for (int i = 1; i <= rowCnt; i++) {
          // Within a sheet, row i reads element i + s * 65000, so sheet 1 row 1 reads element
          // 65001, right after sheet 0's last row (element 65000).
          subvect = (Vector) vect.elementAt(i + s * 65000);
          for (int j = 0; j < subvect.size(); j++) {
            String cellValue = (String) subvect.elementAt(j);
            WritableCell cellW;
            double numberC = 0;
            try {
              WritableCellFormat wcFormat = wcfN;
              String strNum = cellValue;
              if (strNum.indexOf(",") > 0)
                strNum = strNum.replaceAll(",", "");

              boolean bPercent = false;
              if (strNum.indexOf("%") > 0) {
                bPercent = true;
                strNum = strNum.substring(0, strNum.indexOf("%"));
                wcFormat = wcfNP;
              }
              numberC = Double.parseDouble(strNum);
              if (bPercent) numberC /= 100;

              // i is the row inside the current sheet, so data begins on row 1 under that sheet's
              // header.
              cellW = new jxl.write.Number(j, i, numberC, wcFormat);
            }
            catch (Exception ex) {
              cellW = new Label(j, i, cellValue);
            }
            ws[s].addCell(cellW);
          }
        }
      }

      wwb.write();
      wwb.close();
    }
    catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

    /**
     * Splits str on each occurrence of partition, keeping empty pieces: "a,,b" gives a, "" and b,
     * and "" gives a single empty element. Only one character is skipped after each match, so
     * partition is expected to be one character long. A null str throws.
     */
    public static Vector getVector(String str, String partition) {
        Vector vect = new Vector();
        int pos = str.indexOf(partition);
        while (pos >= 0) {
            vect.addElement(str.substring(0, pos)); // 将获取的一个字段值存进向量。
            str = str.substring(pos + 1, str.length());
            pos = str.indexOf(partition);
        }
        // Adds the text after the last separator, so the result always has one more element than
        // there are separators.
        vect.addElement(str.substring(0, str.length()));
        return vect;
    }

	/**
	 * Replaces every non-overlapping occurrence of oldString from left to right. For example,
	 * ("1,2,", ",", "|") gives "1|2|". A null or empty source returns "".
	 */
	public static String replace2(String source, String oldString, String newString)
	{

		if (source == null || source.equals(""))
			return "";

		StringBuffer output = new StringBuffer();
		int lengthOfSource = source.length(); // 源串的长度
		int lengthOfOld = oldString.length(); // 老字符串的长度
		int posStart = 0; // 开始搜索的位置
		int pos; // 搜索到老字符串的位置
		while ((pos = source.indexOf(oldString, posStart)) >= 0) {
			output.append(source.substring(posStart, pos));
			output.append(newString);
			posStart = pos + lengthOfOld;
		}
		// Appends whatever follows the last match; when the source ends with a match, there is
		// nothing left to add.
		if (posStart < lengthOfSource) {
			output.append(source.substring(posStart));
		}
		return output.toString();
	}
  /**
   * Follows the same header-and-65000-row sheet split as the file overload, but streams the
   * workbook into the HTTP response. Sheets are named sheetName(i).
   */
  public static void exportExcelByVectorOfExceed(Vector vect, String fileName,
                                                 String sheetName, HttpServletResponse response) throws Exception {
    try {
      // URLEncoder form-encodes the name for the header, so a space becomes "+".
      fileName = URLEncoder.encode(fileName, "UTF-8");
      response.setContentType("application/vnd.ms-excel;charset=utf-8");
      response.setHeader("Content-disposition",
                         "attachment;filename=\"" + fileName + "\"");
      // The content type and disposition header must be set before this call, because the workbook
      // is written straight into the response stream.
      WritableWorkbook wwb = Workbook.createWorkbook(response.getOutputStream());

      int vs = (vect.size() - 1) / 65000;
      int vc = (vect.size() - 1) % 65000;
      if (vc > 0 || vect.size() == 1) vs++;
      WritableSheet[] ws = new WritableSheet[vs];
      for (int i = vs - 1; i >= 0; i--) {
        ws[i] = wwb.createSheet(sheetName + "(" + i + ")", i - 1);
      }
      NumberFormat nf = new NumberFormat("#,##0");
      NumberFormat nfP = new NumberFormat("0.00%");
      WritableCellFormat wcfN = new WritableCellFormat(nf);
      WritableCellFormat wcfNP = new WritableCellFormat(nfP);

      for (int s = 0; s < vs; s++) {
        int rowCnt = 0;
        if (vs == 1)
          rowCnt = vect.size() - 1;
        else if (s != (vs - 1))
          rowCnt = 65000;
        else
          rowCnt = (vect.size() - 1) - 65000 * s;
        // 每个sheet都写入表头行
        Vector subvect = (Vector) vect.elementAt(0);
        for (int j = 0; j < subvect.size(); j++) {
          String cellValue = (String) subvect.elementAt(j);
          WritableCell cellW = new Label(j, 0, cellValue);
          ws[s].addCell(cellW);
        }

        for (int i = 1; i <= rowCnt; i++) {
          subvect = (Vector) vect.elementAt(i + s * 65000);
          for (int j = 0; j < subvect.size(); j++) {
            String cellValue = (String) subvect.elementAt(j);
            WritableCell cellW;
            double numberC = 0;
            try {
              WritableCellFormat wcFormat = wcfN;
              String strNum = cellValue;
              if (strNum.indexOf(",") > 0)
                strNum = strNum.replaceAll(",", "");

              boolean bPercent = false;
              if (strNum.indexOf("%") > 0) {
                bPercent = true;
                strNum = strNum.substring(0, strNum.indexOf("%"));
                wcFormat = wcfNP;
              }
              numberC = Double.parseDouble(strNum);
              if (bPercent) numberC /= 100;

              cellW = new jxl.write.Number(j, i, numberC, wcFormat);
            }
            catch (Exception ex) {
              cellW = new Label(j, i, cellValue);
            }
            ws[s].addCell(cellW);
          }
        }
      }

      wwb.write();
      wwb.close();
    }
    catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
    // Flushed only when the workbook was written; a failure reaches the caller instead.
    response.flushBuffer();
  }


    /**
     * Builds a Vector with a three-column header at element 0, followed by the rows added by the
     * loop, and writes it with the file overload. As bounded, the loop adds no rows, so the result
     * is one header-only sheet.
     */
    public static void main(String args[]) throws Exception {
        String strFileName = "C://test.xls";
        Vector vectTitle = new Vector();
        Vector arrayImeiData = new Vector();
        vectTitle.addElement("终端品牌");
        vectTitle.addElement("终端型号");
        vectTitle.addElement("IMEI终端号");
        arrayImeiData.add(vectTitle);
        for (int i = 0; i < 0; i++) {
            Vector vectData = new Vector();
            vectData.addElement(i + "");  // 终端品牌
            vectData.addElement("型号" + i);  // 终端型号
            vectData.addElement("IMEI" + i);  // IMEI终端号

            arrayImeiData.add(vectData);
        }
        ExportXls.exportExcelByVectorOfExceed(arrayImeiData, strFileName, "testSheet");
    }

    /**
     * Chunk size for the zip copy loop and the buffer of each BufferedInputStream opened there.
     */
    private static final int BUFFER = 2048;
}
