<#assign raseType = "EO">
<#assign extDef = true>
<#include "eo.ftl">
