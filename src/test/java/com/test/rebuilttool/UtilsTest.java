/*
 * Unit checks for the utilities. WriteExcel must round-trip a row through both .xls and .xlsx, and
 * read an .xls header. MTUtils.execCmd must return the output and record the exit code.
 * MTNetWorkHelper.httpDownload is tried against an HTTP server in the same process. Every test
 * gets a fresh temporary folder.
 */
package com.test.rebuilttool;

import com.sun.net.httpserver.HttpServer;
import com.test.rebuilttool.beans.Employee;
import com.test.rebuilttool.utils.MTNetWorkHelper;
import com.test.rebuilttool.utils.MTUtils;
import com.test.rebuilttool.utils.WriteExcel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilsTest {

    /**
     * A non-static rule, so each test gets its own folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void excelIsWrittenAndItsTitleReadBack() throws Exception {
        Employee employee = new Employee();
        employee.setCode(101);
        employee.setName("applovin");
        employee.setOs("android");
        String[] title = {"code", "name", "os"};
        // The same employee goes to both formats; WorkbookFactory detects which one from the
        // stream.
        for (String name : new String[]{"codes.xls", "codes.xlsx"}) {
            String path = new File(tmp.getRoot(), name).getPath();
            WriteExcel.writeEmployeeListToExcel(path, title, Arrays.asList(employee), "Sheet1");
            Sheet sheet = WorkbookFactory.create(new FileInputStream(path)).getSheet("Sheet1");
            Row row = sheet.getRow(1);
            // Row indexes start at 0, so a last row of 1 means just the header and one employee.
            assertEquals(1, sheet.getLastRowNum());
            assertEquals(101, (int) row.getCell(0).getNumericCellValue());
            assertEquals("applovin", row.getCell(1).getStringCellValue());
            assertEquals("android", row.getCell(2).getStringCellValue());
        }
        assertArrayEquals(title, WriteExcel.readHeaderFromXLS2003(new File(tmp.getRoot(), "codes.xls").getPath()));

        // the header is the first sheet's, and a missing header cell reads as ""
        HSSFWorkbook workbook = new HSSFWorkbook();
        // Cell 1 is never created, to check that a missing header cell reads as "".
        Row header = workbook.createSheet("codes").createRow(0);
        header.createCell(0).setCellValue("code");
        header.createCell(2).setCellValue("os");
        // A second sheet whose text must not appear in the header read.
        workbook.createSheet("notes").createRow(0).createCell(0).setCellValue("note");
        File twoSheets = tmp.newFile("two.xls");
        try (FileOutputStream out = new FileOutputStream(twoSheets)) {
            workbook.write(out);
        }
        assertArrayEquals(new String[]{"code", "", "os"}, WriteExcel.readHeaderFromXLS2003(twoSheets.getPath()));
    }

    @Test
    public void execReturnsTheLinesAndTheExitCode() {
        // The stderr line is expected after the stdout line, each ending in a newline.
        assertEquals("one\ntwo\n", MTUtils.execCmd("echo one; echo two >&2"));
        assertEquals(0, MTUtils.execResult);
        MTUtils.execCmd("exit 3");
        // execResult is static and holds the exit code of the latest execCmd call.
        assertEquals(3, MTUtils.execResult);
    }

    @Test
    public void httpDownloadWritesOnlyAnOkBody() throws Exception {
        // Port 0 takes a free port; getAddress().getPort() reports the one bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path has a handler, so /missing.json gets HttpServer's default 404.
        server.createContext("/keywords.json", exchange -> {
            byte[] body = "{\"configVer\":2}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            File file = new File(tmp.getRoot(), "keywords.json");
            assertTrue(MTNetWorkHelper.httpDownload(url + "/keywords.json", file.getPath()));
            assertEquals("{\"configVer\":2}", MTUtils.readStrFromFile(file));
            assertFalse(MTNetWorkHelper.httpDownload(url + "/missing.json", new File(tmp.getRoot(), "missing").getPath()));
            // A failed download must leave no file behind.
            assertFalse(new File(tmp.getRoot(), "missing").exists());
        } finally {
            server.stop(0);
        }
    }
}
