package com.lanvenia.www.carmelcollege;

import java.util.List;

/**
 * Lists exam updates as NewsAdapter lists news; a row opens ExamUpdateDetails.
 */
public class ExamUpdatesAdapter extends NewsAdapter {

    public ExamUpdatesAdapter(List<sprtNewsUpdates> ExamUpdateList) {
        super(ExamUpdateList);
        details = ExamUpdateDetails.class;
    }
}
