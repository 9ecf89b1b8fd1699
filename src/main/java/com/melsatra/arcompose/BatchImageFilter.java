/*
 * Per-task image filter contract: init and deInit receive the task and pipeline description, and
 * filter is called per frame with a BatchData.
 */
package com.melsatra.arcompose;

public interface BatchImageFilter {

    int init(BatchTask initInfo, BatchPipelineInfo initPipelineInfo);

    void deInit(BatchTask initInfo, BatchPipelineInfo initPipelineInfo);

    int filter(BatchTask initInfo, BatchPipelineInfo pipeline, BatchData frameData);
}
