/*
 * Named style whose prompt text GenerationService2 appends to the user's prompt; Lombok @Data adds
 * the accessors.
 */
package com.welleria.creator;

import lombok.Data;

@Data
public class StylePreset
{

    final String name;
    final String prompt;
    final String negativePrompt;
    final int order;

    @Override
    public String toString()
    {
        return name;
    }

}
