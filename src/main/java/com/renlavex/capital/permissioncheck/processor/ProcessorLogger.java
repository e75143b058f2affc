/*
 * Sends annotation-processor diagnostics to the compiler through the Messager taken from the
 * processing environment. setProcessingEnv must run before any other method, because every method
 * uses the messager it stores. Notes go out as NOTE, and problems go out as ERROR, with an element
 * when one is known.
 */
package com.renlavex.capital.permissioncheck.processor;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.annotation.processing.Messager;
import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.Element;
import javax.tools.Diagnostic.Kind;

public class ProcessorLogger {
  /**
   * Null until setProcessingEnv is called.
   */
  private Messager messager;

  public void setProcessingEnv(ProcessingEnvironment processingEnv) {
    messager = processingEnv.getMessager();
  }

  public void note(String message) {
    messager.printMessage(Kind.NOTE, message);
  }

  public void error(String message, Element element) {
    messager.printMessage(Kind.ERROR, message, element);
  }

  // An ERROR, not a warning, so a failure inside the processor fails the compile.
  public void exceptionError(Exception ex) {
    StringWriter trace = new StringWriter();
    // Writes the whole stack trace into a string buffer, so it reaches the compiler as one
    // message.
    ex.printStackTrace(new PrintWriter(trace));
    messager.printMessage(Kind.ERROR, trace.toString());
  }
}
