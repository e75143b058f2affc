/*
 * Reports an error for each public method of a Spring service class that carries none of the
 * recognized security annotations. The compiler calls init once and then calls process on each
 * round that involves the Service annotation. process keeps only types declared directly in the
 * service package and passes each one to checkServiceMethods.
 */
package com.renlavex.capital.permissioncheck.processor;

import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;

public class PermissionCheckAnnotationProcessor extends AbstractProcessor {
  private final ProcessorLogger logger;

  public PermissionCheckAnnotationProcessor() {
    logger = new ProcessorLogger();
  }

  @Override
  public synchronized void init(ProcessingEnvironment processingEnv) {
    super.init(processingEnv);
    // The logger is built without an environment, so this must run before any note or error is
    // reported.
    logger.setProcessingEnv(processingEnv);
    logger.note("Checking Service Method Security");
  }

  @Override
  public Set<String> getSupportedAnnotationTypes() {
    return Set.of(AnnotationConstants.SPRING_SERVICE);
  }

  @Override
  public SourceVersion getSupportedSourceVersion() {
    return SourceVersion.latestSupported();
  }

  @Override
  public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
    try {
      // For example, com.renlavex.capital.service.AccountService is checked, but
      // com.renlavex.capital.service.billing.InvoiceService is skipped by the pattern.
      annotations.stream()
          .flatMap(
              annotation -> roundEnv.getElementsAnnotatedWith(annotation).stream()
          )
          .map(element -> (TypeElement) element)
          .filter(element -> SERVICE_PACKAGE.matcher(element.getQualifiedName().toString()).matches())
          .forEach(this::checkServiceMethods);
    } catch (Exception ex) {
      // An exception ends the stream, so the remaining services in this round go unchecked. The
      // exception is logged instead of being thrown.
      logger.exceptionError(ex);
    }
    // Returning false leaves the Service annotation unclaimed, so other processors still receive
    // it.
    return false;
  }

  private void checkServiceMethods(TypeElement serviceElement) {
    // Only methods declared in the class itself are listed, so inherited public methods and
    // constructors are not checked.
    serviceElement.getEnclosedElements().stream()
        .filter(element -> element.getKind() == ElementKind.METHOD)
        .filter(element -> element.getModifiers().contains(Modifier.PUBLIC))
        .map(element -> (ExecutableElement) element)
        .filter(element -> !hasSecurityAnnotation(element))
        .forEach(element -> logger.error("Public Service Method must be secure. %s".formatted(DOC_URL), element));
  }

  private boolean hasSecurityAnnotation(ExecutableElement element) {
    // Only annotations placed on the method count. A security annotation on the class does not
    // exempt its methods.
    return element.getAnnotationMirrors().stream()
        .map(AnnotationMirror::getAnnotationType)
        .map(TypeMirror::toString)
        .anyMatch(AnnotationConstants.SECURITY_ANNOTATIONS::contains);
  }

  // Matches classes declared directly in the service package, not in its subpackages
  private static final Pattern SERVICE_PACKAGE = Pattern.compile("^com\\.renlavex\\.capital\\.service\\.[^\\.]+$");
  /**
   * This text is appended to every error message.
   */
  private static final String DOC_URL = "https://docs.example/wiki/spaces/CAP/pages/2112029038/Roles+Permissions";
}
