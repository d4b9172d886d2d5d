/*
 * Sends everything written to System.out and System.err into a Swing text area, one complete line
 * at a time. The constructor wraps an AreaOutputStream in a PrintStream and installs it as both
 * standard streams. Each print then goes through write, which buffers bytes until a newline and
 * flushes. Flushing trims the area's oldest line once it holds more than maxLines lines, then
 * appends the buffered text.
 */
package com.valtavan.ide.common;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JTextArea;

/**
 * 控制台输出类
 *
 */
public class Console {
    /**
     * 最大折行数目
     */
    private int maxLines=1000;
    JTextArea textArea = null;
    /**
     * 控制台输出方法
     */
    class AreaOutputStream extends OutputStream{
        byte lineFeed ='\n';
        ByteArrayOutputStream buffer=new ByteArrayOutputStream(17);
        JTextArea area=null;
        public AreaOutputStream(JTextArea area){
           this.area = area;
       }
       public void flush() throws IOException{
           // Only the first line is cut on each flush, so a 1001-line area drops back to 1000
           // before the new text lands. Errors during removal are ignored, and the append still
           // happens.
           if (area.getLineCount() > maxLines) {
               try {
                   int rowEnd = area.getLineEndOffset(0);
                   area.getDocument().remove(0, rowEnd);
               } catch (Exception x) {}
           }
           // Bytes are decoded with the platform default charset only after a whole line has been
           // collected. A multi-byte character split across write calls is therefore joined before
           // decoding.
           area.append(buffer.toString());
           buffer.reset();
       }
       public void write(int b) throws IOException {
           buffer.write(b);
           // Text without a newline stays buffered until the next newline or an explicit flush.
           if(b==lineFeed){
               flush();
           }
        }
   }
    class ConsoleOutputStream extends OutputStream
    {
        byte LF = '\n';
        ByteArrayOutputStream baos = new ByteArrayOutputStream(17);
        JTextArea jta = null;
        public ConsoleOutputStream(JTextArea jta) {
            this.jta = jta;
        }
        public void flush() throws IOException {
            if (jta.getLineCount() > maxLines) {
                try {
                    int rowEnd = jta.getLineEndOffset(0);
                    jta.getDocument().remove(0, rowEnd);
                } catch (Exception x) {}
            }
            jta.append(baos.toString());
            baos.reset();
        }
        public void write(int b) throws IOException
        {
            baos.write(b);
            if (b == LF)
            {
                flush();
            }
        }
    }
   /**
    * 控制台输出类构造器，替换环境的输出和出错方法
    * @param jTextArea
    */
   public Console(JTextArea jTextArea) {
       textArea = jTextArea;
       AreaOutputStream aos = new AreaOutputStream(textArea);
       PrintStream pstream = new PrintStream(aos);
       System.setOut(pstream);
       // Both streams share one buffer, so bytes written to out and err end up on the same line.
       System.setErr(pstream);
   }
    /**
     * 测试函数
     */
    public static void main(String[] args) throws Exception
    {
        // Prints ten lines through the redirected System.out, then copies the area's text to a
        // file to check the result.
        JTextArea t = new JTextArea();
        Console console = new Console(t);
        String a = "";
        for (int i = 0; i < 10; i++)
        {
            a = "数字小写：" + i;
            System.out.println(a);
        }
        PrintStream p =
                new PrintStream(new FileOutputStream("d:\\console.txt"));
        p.println(t.getText());
        p.close();
    }
}
