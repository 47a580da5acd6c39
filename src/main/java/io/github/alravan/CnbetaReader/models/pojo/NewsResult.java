/*
 * Jackson binding for a news list page; ApiClient$3 unwraps result.list, and unknown keys are
 * ignored.
 */
package io.github.alravan.CnbetaReader.models.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsResult {
    public Result result;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Result {
        public List<News> list;
    }
}
