/*
 * Standalone diagnostic routines; main runs only checkPropertyNames. That method loads a
 * properties file and searches a source tree for each key through the recursive containsText. It
 * prints the keys found in no .java file, then the key count. collectGarbage repeats collection
 * while watching heap use, and eightQueen counts eight-queens placements by brute force.
 */
package com.valtavan.dm;

import com.valtavan.util.CellSetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;

public class MemoryTest {

    private static final Runtime RUNTIME = Runtime.getRuntime();

    // 多次进行内存回收
    private static void gcSeveralTimes() throws Exception {
        // Four rounds, each of which loops until heap use stops falling.
        for (int i = 0; i < 4; i++) {
            collectGarbage();
        }
    }

    private static boolean containsText(File file, String expression) throws Exception{
        // Any other plain file goes to the else branch, where listFiles returns null and it counts
        // as no match; directories are searched depth-first and stop at the first hit.
        if (file.isFile() && file.getName().endsWith(".java")) {
            FileInputStream in = new FileInputStream(file);
            byte[] buf = new byte[in.available()];
            CellSetUtil.readBytes(in, buf);
            String content = new String(buf);
            in.close();
            return (content.indexOf(expression) != -1);
        } else {
            File files[] = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (containsText(f, expression)) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        }
    }

    private static void checkPropertyNames(String fileName){
        Properties properties = new Properties();
        try {
            FileInputStream in = new FileInputStream(fileName);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            File sourceCode = new File("E:\\Product\\datamodel\\src\\com\\raq");
            Enumeration enlt = properties.propertyNames();
            int c = 0;
            // c counts every key, found or not.
            while (enlt.hasMoreElements()) {
                c++;
                String name = (String) enlt.nextElement();
                if (!containsText(sourceCode,name)) {
                    System.out.println(name);
                }
            }
            System.out.println(c);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 反复回收内存，直到已使用内存不再减少或达到500次
    private static void collectGarbage() throws Exception {
        // used2 starts at Long.MAX_VALUE so the first pass always runs; the loop ends once a pass
        // no longer lowers used memory, or after 500 passes.
        long used = usedMemory(), used2 = Long.MAX_VALUE;
        for (int i = 0; (used < used2) && (i < 500); i++) {
            RUNTIME.runFinalization();
            RUNTIME.gc();
            Thread.currentThread().yield();

            used2 = used;
            used = usedMemory();
        }
    }

    private static long usedMemory() {
        return RUNTIME.totalMemory() - RUNTIME.freeMemory();
    }



    public static Object eightQueen() {
        // r[i] is the 1-based column of the queen in row i; rows advance like an odometer, row 7
        // being the lowest digit.
        int []r = {1, 1, 1, 1, 1, 1, 1, 1};
        int count = 0;

        EXIT:
        while (true) {
            int i = 7;
            while (i >= 0) {
                // A row at 8 resets to 1 and carries into the row above; a carry out of row 0
                // means every combination was tried.
                if (r[i] == 8) {
                    if (i == 0)  break EXIT;
                    r[i--] = 1;
                } else {
                    r[i]++;
                    break;
                }
            }

            //判断是否合格
            for (int first = 0; first < 7; first++){
                int key = r[first];
                int nextPos = 1;
                for (int next = first + 1; next < 8; next++, nextPos++){
                    // Queens clash in one column, or on a diagonal when their column difference
                    // equals their row distance nextPos.
                    if (key == r[next]
                            || key + nextPos == r[next]
                            || key - nextPos == r[next]){
                        //不合格,
                        for (int k = next + 1; k < 8; k++) r[k] = 8;
                        // Rows after the clashing one were set to 8, so the next step carries
                        // straight into row next and skips every arrangement sharing this clash.
                        continue EXIT;   //找下一组
                    }
                }
            }
            //找到一个合格项，计数
            count++;
        }
        System.out.println(count);

        return null;
    }

    public static void main(String[] args) throws Exception {
        checkPropertyNames("E:\\Product\\datamodel\\src\\com\\valtavan\\resources\\reportMessage_zh.properties");
    }

    public static void printFloatBit(float value){
        int intVal = Float.floatToIntBits(value);
        int mask = 1;
        // Bits 31 to 23 are the sign and exponent, printed before a space and the 23 mantissa
        // bits.
        for (int i = 31; i > 22; i--) {
            System.out.print((intVal & (mask << i)) == 0 ? 0 : 1);
        }
        System.out.print(' ');
        for (int i = 22; i >= 0; i--) {
            System.out.print((intVal & (mask << i)) == 0 ? 0 : 1);
        }
        System.out.println();
    }

    public static void printInt8(int[] val){
        for (int i = 0; i < 7; i++) {
            System.out.print(val[i]);
            System.out.print("  ");
        }
        System.out.println();
    }
}
