/*
 * Finishes its step in a single call without reading or writing anything, so the step completes
 * with no side effects.
 */
package com.zaltelio.batch.tasklet;

import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

/**
 * 아무것도 하지 않고 바로 종료하는 Tasklet.
 *
 */
public class DoNothingStepTasklet implements Tasklet {

    @Override
    public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
        // FINISHED tells Spring Batch not to call execute again for this step.
        return RepeatStatus.FINISHED;
    }
    
}
