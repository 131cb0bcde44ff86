/*
 * Report tree response: each MatrixBean groups nodes under a type label, and each node has a name
 * and a matrix id. getNodeByMatrixId and getMatrixType search that tree by matrix id. Five static
 * counters, shared by every instance, are zeroed by cleanData.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 *
 *所有报告树
 */

public class StudyReportTypeAndMatrixBean {


    /**
     * success : 1
     * matrix : [{"type":"语文","node":[{"name":"第1课","matrix_id":1},{"name":"第34课","matrix_id":22},{"name":"第20课","matrix_id":8}]},{"type":"运动","node":[{"name":"小章鱼","matrix_id":31}]},{"type":"AR","node":[{"name":"西沙群岛","matrix_id":29},{"name":"美丽三亚","matrix_id":30},{"name":"海南的一天","matrix_id":32}]},{"type":"音频","node":[{"name":"男孩儿","matrix_id":33}]},{"type":"视频","node":[{"name":"兄弟合力","matrix_id":24}]}]
     */

    public int                                       success;
    public List<MatrixBean> matrix;
    @Expose
    public static int health = 0;
    @Expose
    public static int language = 0;
    @Expose
    public static int science = 0;
    @Expose
    public static int society = 0;
    @Expose
    public static int art = 0;

    public StudyReportTypeAndMatrixBean() {

    }

    public static class MatrixBean {
        /**
         * type : 语文
         * node : [{"name":"第1课","matrix_id":1},{"name":"第34课","matrix_id":22},{"name":"第20课","matrix_id":8}]
         */

        public String                          type;
        public List<NodeBean> node;

        public static class NodeBean {
            /**
             * name : 第1课
             * matrix_id : 1
             */

            public String name;
            public int    matrix_id;

            /**
             * Per-node counterparts of the static totals, with the same names.
             */
            public int    health;
            public int    language;
            public int    science;
            public int    society;
            public int    art;
        }
    }

    public static void cleanData() {
        health = 0;
        language = 0;
        science = 0;
        society = 0;
        art = 0;
    }

    /**
     * Returns the first node with the given id, scanning types and then nodes in list order. It
     * returns null when matrix is null or nothing matches, and a MatrixBean whose node list is
     * null throws NullPointerException.
     */
    public MatrixBean.NodeBean getNodeByMatrixId(int aMatrixId) {

        if (null != matrix) {
            for (MatrixBean bean : matrix) {
                for (MatrixBean.NodeBean node : bean.node) {
                    if (node.matrix_id == aMatrixId) {
                        return node;
                    }
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Maps the type of the first group containing the id to a code: AR 1, 视频 2, 运动 3, 音频 4. Any
     * other label, such as 语文 for matrix id 1 in the sample, or an id that is not found gives -1;
     * with the sample data, id 29 gives 1.
     */
    public int getMatrixType(int aMatrixId) {
        int result = -1;
        if (null != matrix) {
            for (MatrixBean bean : matrix) {
                for (MatrixBean.NodeBean node : bean.node) {
                    if (node.matrix_id == aMatrixId) {
                        // Switching on a null type string throws NullPointerException.
                        switch (bean.type) {
                            case "运动":
                                result = 3;
                                break;
                            case "AR":
                                result = 1;
                                break;
                            case "视频":
                                result = 2;
                                break;
                            case "音频":
                                result = 4;
                                break;
                        }
                        return result;
                    }
                }
            }
        }
        return result;
    }
}
