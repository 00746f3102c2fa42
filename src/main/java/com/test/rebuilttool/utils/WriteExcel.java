/*
 * Writes and reads Excel workbooks with Apache POI, using Employee objects as rows.
 * writeEmployeeListToExcel picks the .xls or .xlsx format from the file ending, then writes a
 * header row and one row of code, name and os per employee. readFromXLSX and readHeaderFromXLS2003
 * go the other way: one maps the first sheet's columns onto Employee fields, the other returns the
 * first header row found. The two inPort methods load scanner keyword lists for iOS or Android,
 * keep entries typed VALID_AD or NOT_AD, and export them through the writer.
 */
package com.test.rebuilttool.utils;

import com.test.rebuilttool.androidScanner.ApkScannerHelper;
import com.test.rebuilttool.beans.AdType;
import com.test.rebuilttool.beans.AndroidScanKeyWord;
import com.test.rebuilttool.beans.Employee;

import iosScanner.IosScannerHelper;
import iosScanner.beans.IosScannerBean;
import iosScanner.beans.IosScannerKeywordBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import webapi.beans.InvalidItemInfo;

public class WriteExcel {

    /**
     * @param filePath     文件路径
     * @param excelTitle   excel 表头
     * @param employeeList excel 数据集合
     * @param sheetName    要写入的 sheet 名称
     */
    public static void writeEmployeeListToExcel(String filePath, String[] excelTitle, List<Employee> employeeList, String sheetName) {
        System.out.println("开始写入文件>>>>>>>>>>>>");
        Workbook workbook = null;
        //创建一个工作簿
        if (filePath.toLowerCase().endsWith("xls")) {
            workbook = new HSSFWorkbook();
        } else if (filePath.toLowerCase().endsWith("xlsx")) {

            workbook = new XSSFWorkbook();
        }
        Sheet sheet = workbook.createSheet(sheetName);
        int rowIndex = 0;

        try {

            Row row;

            // Row 0 holds the titles; data rows start at index 1.
            row = sheet.createRow(rowIndex);
            for (int i = 0; i < excelTitle.length; i++) {
                row.createCell(i).setCellValue(excelTitle[i]);
            }
            System.out.println("表头写入完成>>>>>>>>");
            rowIndex++;
            Iterator<Employee> employeeIter = employeeList.iterator();
            while (employeeIter.hasNext()) {
                Employee employee = employeeIter.next();
                // Columns are fixed as code, name, os whatever excelTitle holds, so the titles
                // must follow that order, as {code, name, os} in the export methods.
                row = sheet.createRow(rowIndex);
                Cell cell0 = row.createCell(0);
                cell0.setCellValue(employee.getCode());
                Cell cell1 = row.createCell(1);
                cell1.setCellValue(employee.getName());
                Cell cell2 = row.createCell(2);
                cell2.setCellValue(employee.getOs());
                rowIndex++;
            }
            System.out.println("主表数据写入完成>>>>>>>>");
            // try-with-resources closes the stream after the write, and any existing file at
            // filePath is replaced.
            try (FileOutputStream fos = new FileOutputStream(filePath)) {
                workbook.write(fos);
            }
            System.out.println(filePath+"写入文件成功>>>>>>>>>>>");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

    }

    private static List<Employee> readFromXLSX(String filePath) {
        File excelFile = null;
        InputStream is = null;
        String cellStr = null;
        List<Employee> employeeList = new ArrayList<>();
        Employee employee = null;
        try {
            excelFile = new File(filePath);
            is = new FileInputStream(excelFile);// 读取需要导入的excel文档

            @SuppressWarnings("resource")
            XSSFWorkbook workbook = new XSSFWorkbook(is);
            // 获取第一个sheet表，sheet也是从0开始，也可以直接按照sheet名字来获取sheet表
            XSSFSheet sheet = workbook.getSheetAt(0);
            // Row 0 is treated as the header and skipped. getLastRowNum is the last row index,
            // hence <=, while getLastCellNum below is one past the last cell, hence <.
            for (int i = 1; i <= sheet.getLastRowNum(); i++) {
                // 获取每行的数据
                XSSFRow row = sheet.getRow(i);
                employee = new Employee();
                // 遍历每行的数据，并把数据保存到entity中
                if (row == null) {
                    continue;
                } else {
                    for (int j = 0; j < row.getLastCellNum(); j++) {
                        XSSFCell cell = row.getCell(j);
                        // 判断类型
                        if (cell == null) {
                            cellStr = "";
                        } else if (cell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
                            cellStr = String.valueOf(cell.getBooleanCellValue());
                        } else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                            // Numeric cells come back as double text such as 3.0, which is why the
                            // code and level columns go through Double.parseDouble and a cast,
                            // giving 3.
                            cellStr = cell.getNumericCellValue() + "";
                        } else {
                            cellStr = cell.getStringCellValue();
                        }
                        // Reading order is os, code, name, type, level, description, then url for
                        // every later column, where the last one wins; this differs from the
                        // writer's code, name, os order. Columns 1 and 4 must hold numbers, since
                        // an empty cell there throws NumberFormatException, which is not caught
                        // here.
                        switch (j) {
                            case 0:
                                employee.setOs(cellStr);
                                break;
                            case 1:
                                employee.setCode((int) Double.parseDouble(cellStr));
                                break;
                            case 2:
                                employee.setName(cellStr);
                                break;
                            case 3:
                                employee.setType(cellStr);
                                break;
                            case 4:
                                employee.setLevel((int) Double.parseDouble(cellStr));
                                break;
                            case 5:
                                employee.setDescription(cellStr);
                                break;
                            default:
                                employee.setUrl(cellStr);

                        }


                    }
                    employeeList.add(employee);
                }
            }
        } catch (IOException e) {
            // After an IOException, the rows read so far are still returned.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return employeeList;
    }

    /*
     * 读取本地xls，获取表头
     */
    public static String[] readHeaderFromXLS2003(String filePath) {
        File excelFile = null;
        String[] excelTitle = null;
        FileInputStream is = null;
        try {
            excelFile = new File(filePath);
            is = new FileInputStream(excelFile);

            HSSFWorkbook workbook2003 = new HSSFWorkbook(is);
            // Sheets are tried in order until one has a row 0, and the loop stops once excelTitle
            // is set. The result stays null when no sheet has such a row or the file cannot be
            // read.
            for (int i = 0; i < workbook2003.getNumberOfSheets() && excelTitle == null; i++) {
                HSSFSheet hssfSheet = workbook2003.getSheetAt(i);
                HSSFRow sheetRow = hssfSheet.getRow(0);
                if (sheetRow == null) {
                    continue;
                }
                excelTitle = new String[sheetRow.getLastCellNum()];
                for (int k = 0; k < sheetRow.getLastCellNum(); k++) {
                    HSSFCell hssfCell = sheetRow.getCell(k);
                    // Missing cells become empty strings; a non-text header cell makes
                    // getStringCellValue throw.
                    String st = hssfCell == null ? "" : hssfCell.getStringCellValue();
                    excelTitle[k] = st;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return excelTitle;
    }

    private static void inPortAllSDKCodeIOS() {
        String iosPath = "/Users/devuser/Desktop/default_ios_keyword.json";
        String filePath = "/Users/devuser/Desktop/工作簿3.xlsx";
        List<Employee> employeeList = new ArrayList<>();
        IosScannerHelper helper = new IosScannerHelper();
        // The keyword path is set on the helper before generateScanBeanFromFile, which takes no
        // path of its own.
        helper.setIosKeywordPathForWeb(iosPath);
        IosScannerBean scannerBean = helper.generateScanBeanFromFile();
        List<IosScannerKeywordBean> beans = scannerBean.getList();
        for (IosScannerKeywordBean keyWord : beans) {
            // Only entries typed VALID_AD or NOT_AD are exported, each as a row with os ios, its
            // name and its code.
            if (keyWord.getAdType() == AdType.VALID_AD || keyWord.getAdType() == AdType.NOT_AD) {
                Employee employee = new Employee();
                employee.setOs("ios");
                employee.setName(keyWord.getName());
                employee.setCode(keyWord.getCode());
                employeeList.add(employee);
            }
        }
        String[] title = {"code", "name", "os"};
        writeEmployeeListToExcel(filePath, title, employeeList, "Sheet1");
    }

    private static void inPortAllSDKCodeAndroid() {
        String androidKeywordPath = "/Users/devuser/Desktop/default_android_keyword.json";
        String filePath = "/Users/devuser/Desktop/常规项SDK code总表.xlsx";
        List<Employee> employeeList = new ArrayList<>();
        List<AndroidScanKeyWord> keyWordList = ApkScannerHelper.generateAndroidKeywordList(androidKeywordPath);
        for (AndroidScanKeyWord keyWord : keyWordList) {
            // Uses the same filter as the iOS export, with os set to android and the list read
            // straight from the JSON path.
            if (keyWord.getAdType() == AdType.VALID_AD || keyWord.getAdType() == AdType.NOT_AD) {
                Employee employee = new Employee();
                employee.setOs("android");
                employee.setName(keyWord.getName());
                employee.setCode(keyWord.getCode());
                employeeList.add(employee);
            }
        }
        String[] title = {"code", "name", "os"};
        writeEmployeeListToExcel(filePath, title, employeeList, "Sheet1");
    }

    public static void main(String[] args) {
        // Runs only the iOS export; the Android one is not called.
        inPortAllSDKCodeIOS();

    }

    private static InvalidItemInfo.InvalidType strToType(String type) {
        // Compares the text with each constant's toString in declaration order. Text matching none
        // falls back to KEYWORD, and a null argument throws at type.equals.
        for (InvalidItemInfo.InvalidType invalidType : InvalidItemInfo.InvalidType.values()) {
            if (type.equals(invalidType.toString())) {
                return invalidType;
            }
        }
        return InvalidItemInfo.InvalidType.KEYWORD;
    }


}
