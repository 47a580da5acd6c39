/*
 * Vote reply; ApiClient.vote succeeds only for state "success" with message "voted".
 */
package io.github.alravan.CnbetaReader.models.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentVoteResult {
    public String message;
    public String state;
}
