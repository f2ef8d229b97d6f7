/*
 * Defines the set of user capabilities that the application checks, each tied to a dotted action
 * identifier string. Each constant's constructor registers the constant with CapabilityUtil, keyed
 * by its identifier, so a string from the authorization source can be turned back into a constant.
 * toString returns the identifier instead of the constant name.
 */
package com.ralnoro.ets.creditrisk.util;

/**
 * The constant names follow their identifiers. Switch statements elsewhere dispatch on these
 * constants, so renaming or removing one breaks those case labels.
 */
public enum Capability {
  /**
   * Each constant's string must be unique. CapabilityUtil stores them in a map keyed by this
   * string, so a repeated string would make the later constant replace the earlier one in lookups.
   */
  View_input_data         ("criskm.view.input.data"),
  Edit_input_data         ("criskm.edit.input.data"),
  View_portfolio_data     ("criskm.view.portfolio.data"),
  Edit_portfolio_data     ("criskm.edit.portfolio.data"),
  Apply_portfolio_filter  ("criskm.apply.portfolio.filter"),
  Start_calculation_run   ("criskm.start.calculation.run"),
  Generate_ffiec_schedule_c("criskm.generate.ffiec.schedule.c"),
  Generate_ffiec_schedule_d("criskm.generate.ffiec.schedule.d"),
  Generate_ffiec_schedule_e("criskm.generate.ffiec.schedule.e"),
  Generate_ffiec_schedule_f("criskm.generate.ffiec.schedule.f"),
  Generate_ffiec_schedule_g("criskm.generate.ffiec.schedule.g"),
  Generate_ffiec_schedule_h("criskm.generate.ffiec.schedule.h"),
  Generate_ffiec_schedule_i("criskm.generate.ffiec.schedule.i"),
  Generate_ffiec_schedule_j("criskm.generate.ffiec.schedule.j"),
  Generate_ffiec_schedule_k("criskm.generate.ffiec.schedule.k"),
  Generate_ffiec_schedule_l("criskm.generate.ffiec.schedule.l"),
  Generate_ffiec_schedule_m("criskm.generate.ffiec.schedule.m"),
  Generate_ffiec_schedule_n("criskm.generate.ffiec.schedule.n"),
  Generate_ffiec_schedule_o("criskm.generate.ffiec.schedule.o"),
  Generate_ffiec_schedule_a("criskm.generate.ffiec.schedule.a"),
  Generate_ffiec_schedule_b("criskm.generate.ffiec.schedule.b"),
  Generate_ffiec_schedule_hcr("criskm.generate.ffiec.schedule.hcr"),
  Generate_ffiec_schedule_rcr("criskm.generate.ffiec.schedule.rcr"),
  Generate_ffiec_schedule_r("criskm.generate.ffiec.schedule.r"),
  Generate_ffiec_schedule_p("criskm.generate.ffiec.schedule.p"),
  Generate_ffiec_schedule_q("criskm.generate.ffiec.schedule.q"),
  Generate_ffiec_schedule_s("criskm.generate.ffiec.schedule.s"),
  Approve_ffiec_schedule_c("criskm.approve.ffiec.schedule.c"),
  Approve_ffiec_schedule_d("criskm.approve.ffiec.schedule.d"),
  Approve_ffiec_schedule_e("criskm.approve.ffiec.schedule.e"),
  Approve_ffiec_schedule_f("criskm.approve.ffiec.schedule.f"),
  Approve_ffiec_schedule_g("criskm.approve.ffiec.schedule.g"),
  Approve_ffiec_schedule_i("criskm.approve.ffiec.schedule.i"),
  Approve_ffiec_schedule_j("criskm.approve.ffiec.schedule.j"),
  Approve_ffiec_schedule_k("criskm.approve.ffiec.schedule.k"),
  Approve_ffiec_schedule_l("criskm.approve.ffiec.schedule.l"),
  Approve_ffiec_schedule_m("criskm.approve.ffiec.schedule.m"),
  Approve_ffiec_schedule_n("criskm.approve.ffiec.schedule.n"),
  Approve_ffiec_schedule_o("criskm.approve.ffiec.schedule.o"),
  Approve_ffiec_schedule_a("criskm.approve.ffiec.schedule.a"),
  Approve_ffiec_schedule_b("criskm.approve.ffiec.schedule.b"),
  Approve_ffiec_schedule_hcr("criskm.approve.ffiec.schedule.hcr"),
  Approve_ffiec_schedule_rcr("criskm.approve.ffiec.schedule.rcr"),
  Approve_ffiec_schedule_r("criskm.approve.ffiec.schedule.r"),
  Approve_ffiec_schedule_p("criskm.approve.ffiec.schedule.p"),
  Approve_ffiec_schedule_q("criskm.approve.ffiec.schedule.q"),
  Approve_ffiec_schedule_s("criskm.approve.ffiec.schedule.s"),
  Submit_ffiec_schedule_a("criskm.submit.ffiec.schedule.a"),
  Submit_ffiec_schedule_b("criskm.submit.ffiec.schedule.b"),
  Submit_regulatory_reports("criskm.submit.regulatory.reports"),
  Edit_mdrm_data          ("criskm.edit.mdrm.data"),
  Edit_reportmart_data    ("criskm.edit.reportmart.data"),
  View_audit_trail        ("criskm.view.audit.trail"),
  Generate_mdrm_file      ("criskm.generate.mdrm.file");

  /**
   * The action identifier string this constant stands for. It is the key under which the constant
   * is registered.
   */
  private final String value;

  /**
   * Enum constructors run once per constant during class initialization. After that finishes, all
   * constants are in the lookup map, in declaration order.
   */
  Capability(String value) {
    this.value = value;
    // Calling into CapabilityUtil here first initializes that class if needed, so its map exists
    // before the first put.
    CapabilityUtil.putToMap(this);
  }

  /**
   * Overridden so that string concatenation and logging show the identifier, for example
   * "criskm.view.audit.trail". Use name() to get the constant name View_audit_trail.
   */
  public String toString() {
    return this.value;
  }

  /**
   * Same value as toString(). Use this where the identifier is wanted explicitly.
   */
  public String getValue() {
    return this.value;
  }
}
