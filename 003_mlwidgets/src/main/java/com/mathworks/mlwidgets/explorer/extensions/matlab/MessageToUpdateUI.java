/*
 * Holds the type, title and HTML of a message that updates the report UI, assembled through a
 * fluent builder. The builder takes the type up front, and the title and HTML can then be set in
 * any order.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import org.jetbrains.annotations.NotNull;

public final class MessageToUpdateUI {

    private final String type;
    private final String title;
    private final String htmlString;

    private MessageToUpdateUI(@NotNull Builder builder) {
        this.type = builder.type;
        this.title = builder.title;
        this.htmlString = builder.htmlString;
    }

    public static class Builder {

        private String type;
        private String title;
        private String htmlString;

        public Builder(@NotNull MessageType type) {
            // Stored as its string form, for example "showReport" for SHOW_REPORT.
            this.type = type.toString();
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder htmlString(String htmlString) {
            this.htmlString = htmlString;
            return this;
        }
    }
}
