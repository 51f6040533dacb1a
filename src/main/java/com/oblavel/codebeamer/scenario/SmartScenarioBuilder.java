/*
 * Turns a ScenarioModel into a Gatling population. Each step names a public static method of
 * AllPagesFacade, which is found by reflection and called with or without a Parameters argument.
 * withSteps must run before build: it first gathers and runs every data loader the steps declare
 * and stores each one in the session, then appends each step's request and pause to the scenario.
 * build wraps the scenario in a closed injection profile taken from the model and attaches the
 * HTTP protocol.
 */
package com.oblavel.codebeamer.scenario;

import com.oblavel.codebeamer.helper.DurationFormat;
import com.oblavel.codebeamer.helper.Parameters;
import com.oblavel.codebeamer.helper.parser.ScenarioModel;
import com.oblavel.codebeamer.helper.parser.Step;
import com.oblavel.codebeamer.helper.request.AllPagesFacade;
import com.oblavel.codebeamer.helper.request.LoadAndExecute;
import com.oblavel.codebeamer.loader.DataLoader;

import io.gatling.javaapi.core.ClosedInjectionStep;
import io.gatling.javaapi.core.CoreDsl;
import io.gatling.javaapi.core.PopulationBuilder;
import io.gatling.javaapi.core.ScenarioBuilder;
import io.gatling.javaapi.core.StructureBuilder;
import io.gatling.javaapi.http.HttpRequestActionBuilder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SmartScenarioBuilder extends AbsctractScenarioHelper {
    private static final Logger logger = LogManager.getLogger(SmartScenarioBuilder.class);
    /**
     * Reassigned on every exec or pause, because each Gatling builder call returns a new builder
     * rather than changing this one.
     */
    private ScenarioBuilder builder;
    private final ScenarioModel model;

    public SmartScenarioBuilder(ScenarioModel model) {
        this.model = model;
        // The first action of each virtual user copies the configured extra attributes into its
        // session, so later expressions can read them.
        this.builder = CoreDsl.scenario(model.getScenario())
                .exec(session -> session.setAll(configLoader.getConfiguration().getAdditionalSessionAttributes()));
    }

    public SmartScenarioBuilder withSteps() {
        loadDataForSteps();
        for (Step step : model.getSteps()) {
            logger.info("visit: {}", step.getVisit());
            withExec(step.getVisit(), step.getParameters());
            withPause(step.getPause());
        }
        return this;
    }

    /**
     * Each step's facade method is called once here, only to learn its loader classes, and again
     * in withExec to get the request. The set makes each loader class run once however many steps
     * share it, in no fixed order. loadData runs now, while the scenario is built, and each user's
     * session receives the same instance under the class's simple name. A loader needs an
     * accessible no-argument constructor, and any failure is rethrown wrapped in a
     * RuntimeException.
     */
    private void loadDataForSteps() {
        try {
            final Set<Class<? extends DataLoader>> loaders = new HashSet<>();
            for (Step step : model.getSteps()) {
                LoadAndExecute composite = (LoadAndExecute) invoke(step.getVisit(), step.getParameters());
                loaders.addAll(composite.getDataLoadingClasses());
            }
            for ( Class<? extends DataLoader> clazz : loaders ) {
                DataLoader dataLoader = clazz.newInstance();
                dataLoader.loadData();
                builder = builder.exec(session -> session.set(dataLoader.getClass().getSimpleName(), dataLoader));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public SmartScenarioBuilder withExec(String execName, Map<String, String> parameters) {
        Object request = ((LoadAndExecute) invoke(execName, parameters)).getChainBuilder();
        // StructureBuilder covers chains and other structural elements. Any other returned type
        // stops the build with an IllegalStateException.
        if (request instanceof HttpRequestActionBuilder) {
            builder = builder.exec((HttpRequestActionBuilder) request);
        } else if (request instanceof StructureBuilder) {
            builder = builder.exec((StructureBuilder) request);
        } else {
            throw new IllegalStateException("Unsupported type: " + request.getClass());
        }
        return this;
    }

    public SmartScenarioBuilder withPause(String stepPause) {
        // A step's own pause overrides the scenario-wide one. When both are null, no pause is
        // added.
        String pauseTimeString = ObjectUtils.firstNonNull(stepPause, model.getPause());
        if (pauseTimeString != null) {
            Duration pauseTimeCalc = parseTime(pauseTimeString);
            logger.info("  pause: {}", pauseTimeCalc);
            builder = builder.pause(pauseTimeCalc);
        }
        return this;
    }

    public PopulationBuilder build() {
        return builder.injectClosed(createClosedInjects()).protocols(httpProtocol());
    }

    private ClosedInjectionStep[] createClosedInjects() {
        // With from 1 and to 10, concurrent users ramp from 1 to 10 over the during time. When
        // hold is set, a second step keeps 10 users for the hold time; otherwise only the ramp is
        // returned.
        Duration during = parseTime(model.getInject().getDuring());

        List<ClosedInjectionStep> injectionSteps = new ArrayList<>();
        injectionSteps.add(
                CoreDsl.rampConcurrentUsers(model.getInject().getFrom())
                        .to(model.getInject().getTo())
                        .during(during)
        );

        if (model.getInject().getHold()!=null) {
            Duration hold = parseTime(model.getInject().getHold());
            injectionSteps.add(
                    CoreDsl.constantConcurrentUsers(model.getInject().getTo())
                            .during(hold)
            );
        }
        return injectionSteps.toArray(new ClosedInjectionStep[0]);
    }

    private Object invoke(String execName, Map<String, String> parameters) {
        // With no parameters the no-argument method is tried first. Only when there is none does it
        // fall back to the Parameters overload with an empty map; an exception thrown while it runs
        // is passed on.
        if (MapUtils.isEmpty(parameters)) {
            Method method;
            try {
                method = findMethod(execName);
            } catch (IllegalStateException e) {
                return invoke(execName, findMethodWithParameters(execName), new Parameters(Collections.emptyMap()));
            }
            return invoke(execName, method);
        } else {
            return invoke(execName, findMethodWithParameters(execName), new Parameters(parameters));
        }
    }

    private Object invoke(String execName, Method method) {
        try {
            // A null target works only for static methods, so the facade methods must be static.
            return method.invoke(null);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            throw new IllegalStateException("Scenario cannot be called: " + execName, e);
        }
    }

    private Object invoke(String execName, Method method, Parameters parameters) {
        try {
            return method.invoke(null, parameters);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            throw new IllegalStateException("Scenario cannot be called: " + execName, e);
        }
    }

    private Method findMethod(String execName) {
        try {
            // getMethod sees only public methods, inherited ones included.
            return AllPagesFacade.class.getMethod(execName);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("Scenario not found: " + execName, e);
        }
    }

    private Method findMethodWithParameters(String execName) {
        try {
            return AllPagesFacade.class.getMethod(execName, Parameters.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("Scenario not found: " + execName, e);
        }
    }

    private Duration parseTime(String timeString) {
        // The number is formed by stripping every non-digit, and the last character is the unit
        // key, so 30s gives 30 and s. A string with no digits makes parseLong throw a
        // NumberFormatException.
        final long timeValue = Long.parseLong(timeString.replaceAll("\\D+", ""));
        final String timeUnit = timeString.substring(timeString.length() - 1);
        return DurationFormat.get(timeUnit).getDuration(timeValue);
    }
}
