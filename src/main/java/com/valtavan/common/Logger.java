/*
 * Static logging front for one named log4j logger, which gets a console appender when the class
 * loads. Debug and info calls without a throwable skip log4j and print to standard output, gated
 * by the logger's own level; all other calls go through log4j.
 */
package com.valtavan.common;

import java.util.Calendar;
import java.util.Properties;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

/**
 * 日志记录器
 */
public class Logger {

  /**
   * log4j logger
   */
  private static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(
      "ixbetoDMLogger");

  static {
    //默认控制台输出
    logger.addAppender(
        new ConsoleAppender(
            new PatternLayout("[%d{yyyy-MM-dd HH:mm:ss}] : [%-5p] %x - %m%n")));
  }

  private static void outDebug(String msg) {
    String pre = "] : [DEBUG]  - ";
    // Prints only when the level set directly on this logger is DEBUG or ALL; with no level set,
    // getLevel returns null and nothing prints.
    if (isDebugLevel())
      System.out.println("[" + Calendar.getInstance().getTime() + pre + msg);
  }

  public static void debug(Object msg) {
    outDebug(msg.toString());
  }

  public static void debug(Object msg, Throwable t) {
    logger.debug(msg, t);
  }

  public static void error(Object msg) {
    logger.error(msg);
  }

  public static void error(Object msg, Throwable t) {
    logger.error(msg, t);
  }

  public static org.apache.log4j.Level getLevel() {
    return logger.getLevel();
  }

  public static void info(Object msg) {
    outInfo(msg.toString());
  }

  public static void info(Object msg, Throwable t) {
    logger.info(msg, t);
  }

  public static boolean isDebugLevel() {
    Level l = logger.getLevel();
    if (l == Level.DEBUG || l == Level.ALL)
      return true;
    else
      return false;
  }

  public static void outInfo(String msg) {
    String pre = "] : [INFO]  - ";
    // Prints for DEBUG, ALL, INFO or no level set; the null test runs before equals so an unset
    // level never reaches that call.
    if (isDebugLevel() || getLevel() == null || getLevel().equals(Level.INFO))
      System.out.println("[" + Calendar.getInstance().getTime() + pre + msg);
  }

  public static void setLevel(org.apache.log4j.Level l) {
    logger.setLevel(l);
  }

  /**
   * set property configure
   * @param properties log4j配置
   */
  public static void setPropertyConfig(Properties properties) {
    // Drops the class-load console appender so it is not left on this logger alongside appenders
    // from the given properties.
    logger.removeAllAppenders(); //移除默认的appender。
    PropertyConfigurator.configure(properties);
  }

  public static void warn(Object msg) {
    logger.warn(msg);
  }

  public static void warn(Object msg, Throwable t) {
    logger.warn(msg, t);
  }
}
