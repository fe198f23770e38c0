// Stand-in for the analytics SDK's surveys UI delegate (outside library; type only).
package com.brimelio.surveys

interface BrimeLioSurveysDelegate
