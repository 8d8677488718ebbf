/*
 * Corrects the page height of articles that carry no plugin version. The page becomes 1024 by 768
 * or 768 by 1024, depending on which of the two values the width already matches; other articles
 * are left as they are.
 */
package com.quavomex.buttonview.parser;

import com.quavomex.buttonview.classes.Article;

public class ArticlePreprocess {
    private static int correctPageHeight = 768;
    private static int correctPageWidth = 1024;

    public static void preProcessArticle(Article article) {
        // A width of 1024 gets height 768 and a width of 768 gets height 1024; any other width,
        // e.g. 800, keeps its height.
        if (article.pluginVersion == null) {
            if (article.pageWidth == correctPageWidth) {
                article.pageHeight = correctPageHeight;
            } else if (article.pageWidth == correctPageHeight) {
                article.pageHeight = correctPageWidth;
            }
        }
    }
}
