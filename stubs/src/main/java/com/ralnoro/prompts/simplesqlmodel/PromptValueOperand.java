/*
 * Stand-in for the vendor platform (com.ralnoro.prompts.simplesqlmodel.PromptValueOperand), written from the callers in
 * this program: the value of a prompt as an operand of a condition. It is written as an SQL literal of the prompt's value
 * in the prompt values the context holds under PROMPT_VALUES_OPERAND_CONTEXT (NULL when it has none); the day of a date
 * prompt (DatePeriod) is a SAS date, the number of days since 1 January 1960.
 */
package com.ralnoro.prompts.simplesqlmodel;

import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.storage.simplesqlmodel.OperandInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class PromptValueOperand implements OperandInterface {
    private final Object promptDefinition;

    public PromptValueOperand(Object promptDefinition) {
        this.promptDefinition = promptDefinition;
    }

    public Object getPromptDefinition() {
        return promptDefinition;
    }

    public String getSQL(Map context) {
        Object values = context == null ? null : context.get("PROMPT_VALUES_OPERAND_CONTEXT");
        Object value = values == null ? null
                : ((PromptValuesInterface) values).getPromptValue((PromptDefinitionInterface) promptDefinition);
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Date) {
            return "DATE '" + new SimpleDateFormat("yyyy-MM-dd").format((Date) value) + "'";
        }
        if (value instanceof com.ralnoro.util.DatePeriod) {
            return String.valueOf(java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.of(1960, 1, 1),
                    java.time.LocalDate.parse(value.toString())));
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }
}
