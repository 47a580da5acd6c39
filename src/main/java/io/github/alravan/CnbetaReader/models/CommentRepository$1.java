/*
 * Maps a decoded comment response to an Observable of the comment store keyed by tid, or to an
 * error Observable when the response has no result. Before it emits, it records the result on the
 * repository, links each comment to the tids it quotes, and flags hot comments. The emitted map
 * therefore already carries these in-place changes.
 */
package io.github.alravan.CnbetaReader.models;

import io.github.alravan.CnbetaReader.models.pojo.Comment;
import io.github.alravan.CnbetaReader.models.pojo.CommentResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public final class CommentRepository$1 implements Func1 {
    final CommentRepository repository;

    public CommentRepository$1(CommentRepository repository) {
        this.repository = repository;
    }

    @Override
    public final Object call(Object object) {
        CommentResult commentResult = (CommentResult) object;
        Observable observable;
        // Assigned even when null, so a response without a result replaces the previous one on the
        // shared repository.
        repository.result = commentResult.result;
        if (repository.result != null) {
            HashMap<Integer, Comment> store = repository.result.cmntstore;
            Object dict = repository.result.cmntdict;
            // Linking runs only when the dict decodes to a non-empty Map; a JSON array would
            // decode to a List and is skipped.
            if (dict instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) dict;
                if (map.size() > 0) {
                    CommentRepository.attachParentIds(map, store);
                }
            }
            List<Comment> hotlist = repository.result.hotlist;
            if (hotlist != null && hotlist.size() > 0) {
                CommentRepository.markHotComments(hotlist, store);
            }
            observable = Observable.just(store);
        } else {
            observable = Observable.error(new Exception("服务器响应的评论结果不能为空"));
        }
        return observable;
    }
}
