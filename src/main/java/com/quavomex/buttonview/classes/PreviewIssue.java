/*
 * A LocalIssue subtype with only a no-argument constructor and no members of its own.
 */
package com.quavomex.buttonview.classes;

public class PreviewIssue extends LocalIssue {
    public PreviewIssue() {
    }
}
