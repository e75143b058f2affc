/*
 * Runs the system Java compiler on in-memory sources, using the test's own class path, so that the
 * permission-check processor registered there runs. It collects every diagnostic and then checks
 * which ERROR diagnostics appear, identified by source name, line and message. Each test sets out
 * one part of the rule: public methods of classes annotated with Service, directly in the service
 * package, need one of the accepted annotations on the method.
 */
package com.renlavex.capital.permissioncheck.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PermissionCheckAnnotationProcessorTest {
  /**
   * Each unsecured method must produce exactly this text, because the tests compare messages for
   * equality.
   */
  private static final String ERROR =
      "Public Service Method must be secure. https://docs.example/wiki/spaces/CAP/pages/2112029038/Roles+Permissions";
  private static final String SERVICE =
      "package com.renlavex.capital.service; import org.springframework.stereotype.Service;\n";

  @TempDir Path output;
  /**
   * Keeps every diagnostic from every compile call made within one test.
   */
  private final DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();

  // No processor is handed in: javac finds it through its registration on the class path.
  private boolean compile(String... sources) {
    // The source at index i is named /S<i>.java, and errors() reports it under that name.
    List<JavaFileObject> files = IntStream.range(0, sources.length)
        .mapToObj(i -> (JavaFileObject) new SimpleJavaFileObject(URI.create("string:///S" + i + ".java"), JavaFileObject.Kind.SOURCE) {
          @Override
          public CharSequence getCharContent(boolean ignoreEncodingErrors) {
            return sources[i];
          }
        })
        .toList();
    // Passes the test JVM's class path so the annotations and the processor can be found, and
    // sends class files to the temporary directory.
    List<String> options = List.of("-d", output.toString(), "-cp", System.getProperty("java.class.path"));
    // The result is true only when compilation finishes without errors.
    return ToolProvider.getSystemJavaCompiler().getTask(null, null, diagnostics, options, null, files).call();
  }

  private List<String> errors() {
    // Formats each error as "name:line message", which is the form the assertions compare against.
    return diagnostics.getDiagnostics().stream()
        .filter(d -> d.getKind() == Diagnostic.Kind.ERROR)
        .map(d -> d.getSource().getName() + ":" + d.getLineNumber() + " " + d.getMessage(null))
        .toList();
  }

  @Test
  void unsecuredPublicServiceMethodFailsTheCompile() {
    assertFalse(compile(SERVICE + "@Service public class S0 {\n  public void open() {}\n}"));
    assertEquals(List.of("/S0.java:3 " + ERROR), errors());
    // The processor's NOTE shows that it really ran.
    assertTrue(diagnostics.getDiagnostics().stream()
        .anyMatch(d -> d.getKind() == Diagnostic.Kind.NOTE && d.getMessage(null).equals("Checking Service Method Security")));
  }

  @Test
  void eachSecurityAnnotationSatisfiesTheCheck() {
    // Passing the error list as the message supplier shows any errors when the assertion fails.
    assertTrue(compile(SERVICE + """
        import com.renlavex.capital.permissioncheck.annotations.*;
        import org.springframework.security.access.prepost.*;
        import com.google.errorprone.annotations.RestrictedApi;
        @Service class Secured {
          @OpenAccessAPI(explanation = "none", reviewer = "me") public void a() {}
          @SqlPermissionAPI public void b() {}
          @PreAuthorize("true") public void c() {}
          @PostAuthorize("true") public void d() {}
          @PreFilter("true") public java.util.List<String> e(java.util.List<String> l) { return l; }
          @PostFilter("true") public java.util.List<String> f() { return null; }
          @RestrictedApi(explanation = "none", link = "") public void g() {}
        }"""), errors()::toString);
  }

  @Test
  void checksOnlyPublicMethodsOfServicesDirectlyInTheServicePackage() {
    assertFalse(compile(
        SERVICE + "@Service class Hidden { Hidden() {} void a() {} private void b() {} }",
        "package com.renlavex.capital.service.sub; @org.springframework.stereotype.Service class Sub { public void a() {} }",
        "package com.renlavex.capital.other; @org.springframework.stereotype.Service class Other { public void a() {} }",
        SERVICE + "class Plain { public void a() {} }",
        SERVICE + "@Service @org.springframework.security.access.prepost.PreAuthorize(\"true\")\nclass ClassLevel {\n  public void a() {} }"));
    assertEquals(List.of("/S4.java:4 " + ERROR), errors());
  }

  @Test
  void openAccessApiRequiresAReviewer() {
    // Leaves out reviewer; the test accepts any error that mentions it.
    assertFalse(compile(SERVICE + "@Service class S0 { @com.renlavex.capital.permissioncheck.annotations.OpenAccessAPI(explanation = \"none\") public void a() {} }"));
    assertTrue(errors().stream().anyMatch(e -> e.contains("reviewer")), errors()::toString);
  }
}
