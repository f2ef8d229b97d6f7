/*
 * Part of the stand-ins for the vendor platform (not a vendor class): the stored processes of the metadata settings and
 * a plain stand-in for the SAS stored process server. A stored process is storedprocess.ID.name in the folder
 * storedprocess.ID.folder of the first repository, with the prompts storedprocess.ID.prompts (in order); a prompt
 * storedprocess.ID.prompt.NAME.type (text or date), .default, .required (true: it needs a value) and .label.
 * The server runs no SAS code: an execution keeps the parameters the program set, completes at once with no
 * exceptions and no output parameters, and its log says what ran with which parameters.
 */
package com.ralnoro.standin;

import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.DateDefinition;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.storedprocess.Execution2Interface;
import com.ralnoro.services.storedprocess.ExecutionStatusListener2Interface;
import com.ralnoro.services.storedprocess.OutputParameterInterface;
import com.ralnoro.services.storedprocess.StoredProcess2Interface;
import com.ralnoro.services.storedprocess.metadata.StoredProcessInterface;
import com.ralnoro.services.storedprocess.metadata.StoredProcessOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StoredProcesses {
    /** Execution status: completed without exception. */
    public static final int COMPLETED = 3;

    private StoredProcesses() {
    }

    /** The stored processes of the metadata settings, as a metadata search finds them. */
    public static List<StoredProcessInterface> all() {
        List<StoredProcessInterface> all = new ArrayList<StoredProcessInterface>();
        for (String id : Metadata.ids("storedprocess.")) {
            all.add(new Definition(id));
        }
        return all;
    }

    private static final class Definition implements StoredProcessInterface {
        private final String key;

        Definition(String id) {
            this.key = "storedprocess." + id + ".";
        }

        public String getName() {
            return Metadata.get(key + "name");
        }

        public PathUrl getPathUrl() {
            String repository = Metadata.list("repositories").get(0);
            return new PathUrl("SBIP://" + repository + Metadata.get(key + "folder") + "/" + getName() + "(StoredProcess)");
        }

        public Object newServiceObject(StoredProcessOptions options) {
            List<PromptDefinitionInterface> prompts = new ArrayList<PromptDefinitionInterface>();
            for (String name : Metadata.list(key + "prompts")) {
                String prompt = key + "prompt." + name + ".";
                PromptDefinition definition = "date".equalsIgnoreCase(Metadata.get(prompt + "type"))
                        ? new DateDefinition(name) : new TextDefinition(name);
                definition.setDefaultValue(Metadata.get(prompt + "default"));
                definition.setMinimumValueCount("true".equalsIgnoreCase(Metadata.get(prompt + "required")) ? 1 : 0);
                definition.setPromptLabel(Metadata.get(prompt + "label"), null);
                prompts.add(definition);
            }
            return new Service(getName(), getPathUrl().toString(), prompts);
        }
    }

    private static final class Service implements StoredProcess2Interface {
        private final String name;
        private final String pathUrl;
        private final List<PromptDefinitionInterface> prompts;
        private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

        Service(String name, String pathUrl, List<PromptDefinitionInterface> prompts) {
            this.name = name;
            this.pathUrl = pathUrl;
            this.prompts = prompts;
        }

        public String getName() {
            return name;
        }

        public PromptDefinitionInterface[] getParameters() {
            return prompts.toArray(new PromptDefinitionInterface[0]);
        }

        public void setParameterValue(String parameter, Object value) {
            parameters.put(parameter, value);
        }

        public void setParameterValues(PromptValuesInterface values) {
            if (values == null) {
                return;
            }
            for (PromptDefinitionInterface definition : values.getPromptGroup().getPromptDefinitions()) {
                parameters.put(definition.getPromptName(), values.getPromptValueAsString(definition));
            }
        }

        /**
         * All four arguments are ignored: the run is over before this returns and the listener is
         * never called. A SAS stored process server runs the code, in the background when
         * synchronous is false.
         */
        public Execution2Interface execute(boolean synchronous, ExecutionStatusListener2Interface listener,
                boolean alerts, String sessionId) {
            StringBuilder log = new StringBuilder();
            log.append("NOTE: Stored process ").append(name).append(" (").append(pathUrl).append(") started at ")
                    .append(new Date()).append(" on the stand-in stored process server.\n");
            log.append("NOTE: The stand-in server runs no SAS code: the stored process made no output.\n");
            log.append("NOTE: Parameters:\n");
            for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
                Object value = parameter.getValue() instanceof Collection
                        ? String.join(",", ((Collection<?>) parameter.getValue()).stream().map(String::valueOf)
                                .toArray(String[]::new)) : parameter.getValue();
                log.append("      ").append(parameter.getKey()).append('=')
                        .append(parameter.getKey().toUpperCase().contains("PASSWORD") && value != null ? "********"
                                : value == null ? "" : value).append('\n');
            }
            log.append("NOTE: Stored process ").append(name).append(" ended.\n");
            return new Execution(log.toString());
        }

        public void destroy() {
            parameters.clear();
        }
    }

    private static final class Execution implements Execution2Interface {
        private final String log;

        Execution(String log) {
            this.log = log;
        }

        public void waitForCompletion(long milliseconds) {
        }

        public int getStatus() {
            return COMPLETED;
        }

        public Object getExceptions() {
            return new Exception[0];
        }

        public OutputParameterInterface getOutputParameter(String parameter) {
            return null;
        }

        public String readSASLog(int first, int count) {
            return log;
        }

        public void destroy() {
        }
    }
}
