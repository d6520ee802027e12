<#assign raseType = "EO">
<#include "eo.ftl">
