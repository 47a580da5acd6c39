/*
 * Holds a shared repository, created on first use, with the ApiClient and the last comment result.
 * It also has two static helpers that CommentRepository$1 runs on the comment store after a
 * response is decoded. Both helpers change Comment objects in place and look them up by Integer
 * tid, so they expect every referenced tid to be present in the store.
 */
package io.github.alravan.CnbetaReader.models;

import io.github.alravan.CnbetaReader.models.pojo.Comment;
import io.github.alravan.CnbetaReader.models.pojo.CommentResult;
import io.github.alravan.CnbetaReader.network.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentRepository {
    private static final String tag = CommentRepository.class.getSimpleName();
    private static CommentRepository instance;
    public ApiClient client = ApiClient.getInstance();
    /**
     * Written by CommentRepository$1 on each response.
     */
    public CommentResult.Result result;

    // Flags every comment of the hot list as hot in the comment store
    static void markHotComments(List<Comment> hotList, Map<Integer, Comment> store) {
        int size = hotList.size();
        for (int i = 0; i < size; i++) {
            // A tid that appears twice in the hot list just sets the flag again.
            store.get(hotList.get(i).getTid()).setIsHot(true);
        }
    }

    // Attaches the tids of the quoted parent comments to each comment in the store
    static void attachParentIds(Map<?, ?> dict, Map<Integer, Comment> store) {
        for (Map.Entry<?, ?> entry : dict.entrySet()) {
            // Dict keys arrive as strings, such as "123", and are parsed to match the store's
            // Integer keys.
            Comment comment = store.get(Integer.valueOf((String) entry.getKey()));
            List<?> parents = (List<?>) entry.getValue();
            // A null or empty parent list leaves the comment's existing parent ids untouched.
            if (parents != null && parents.size() > 0) {
                int size = parents.size();
                List<Integer> parentIds = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    // Each parent is a map, and only its "tid" string is read, in list order. For
                    // example, [{tid:"5"},{tid:"9"}] gives [5, 9].
                    parentIds.add(Integer.valueOf((String) ((Map<?, ?>) parents.get(i)).get("tid")));
                }
                comment.setParentIdList(parentIds);
            }
        }
    }

    public static CommentRepository getInstance() {
        if (instance == null) {
            instance = new CommentRepository();
        }
        return instance;
    }

}
