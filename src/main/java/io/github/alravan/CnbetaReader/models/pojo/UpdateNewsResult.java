/*
 * Binds a response whose result key holds the news array directly, with no wrapper object.
 */
package io.github.alravan.CnbetaReader.models.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * 更新新闻
 * 获取最新的一些新闻
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateNewsResult {
    public List<News> result;
}
