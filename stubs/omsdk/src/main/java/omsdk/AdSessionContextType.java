// Stand-in for the Open Measurement SDK's kind of session context: an HTML ad in a web view, or a
// native ad measured by scripts the library runs itself.
package omsdk;

public enum AdSessionContextType {
    HTML,
    NATIVE
}
