/*
 * Jackson binding for the comment response: an outer object wraps a Result whose fields match JSON
 * keys by name, and unknown keys are ignored at both levels.
 */
package io.github.alravan.CnbetaReader.models.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentResult {
    public Result result;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Result {
        /**
         * Typed Object so Jackson accepts any JSON value here; CommentRepository$1 uses it only
         * when it is a Map.
         */
        public Object cmntdict;
        public List<Comment> cmntlist;
        /**
         * Jackson parses the JSON object's string keys into these Integer keys.
         */
        public HashMap<Integer, Comment> cmntstore;
        public List<Comment> hotlist;
        public int open;
        public String token;
    }
}
