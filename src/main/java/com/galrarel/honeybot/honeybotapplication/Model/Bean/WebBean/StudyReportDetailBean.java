/*
 * Study report response: for each matrix id, a list of detail entries, each pairing a report id
 * with a duration held in last.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

import com.google.gson.annotations.Expose;

import java.util.List;

public class StudyReportDetailBean {

    /**
     * success : 1
     * data : [{"matrix_id":5,"detail":[{"report":1,"last":5},{"report":2,"report":3,"last":5}]}]
     */

    public int success;
    public List<DataBean> data;

    public static class DataBean {
        /**
         * matrix_id : 5
         * detail : [{"report":1,"last":5},{"report":2,"report":3,"last":5}]
         */

        public int matrix_id;
        /**
         * A matrix may have several detail entries, each with its own report id.
         */
        public List<DetailBean> detail;      //学习时长

        /**
         * totalMin and name are absent from the sample response; they start at 0 and an empty
         * string.
         */
        @Expose
        public int totalMin = 0;       //总共时长
        @Expose
        public String name = "";         //矩阵名字

        public static class DetailBean {
            /**
             * report : 1
             * last : 5
             */

            public int report;   //报告ID
            public int last;     //学习时长
        }
    }
}
